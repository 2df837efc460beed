package com.rallarex.android.gulala.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.utils.SUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 公用方法: 时间(服务器给出毫秒数)、订单状态、键盘和金额输入
 */
public class CommonUtil {

	/** 2016-01-02 10:20:30 */
	public static String getDateToString(String time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 2016-01-02 */
	public static String getDayToString(String time) {
		return format("yyyy-MM-dd", time);
	}

	/** 01-02 */
	public static String getMonthToString(String time) {
		return format("MM-dd", time);
	}

	private static String format(String rule, String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		return SUtils.dateFormat(rule, new Date(Long.parseLong(time)));
	}

	/** 订单状态: 1待付款 2已付款 3已完成 */
	public static String getState(String state) {
		if ("1".equals(state)) {
			return "待付款";
		} else if ("2".equals(state)) {
			return "已付款";
		} else if ("3".equals(state)) {
			return "已完成";
		}
		return "";
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 金额输入: 最多两位小数 */
	public static void setEditTextListener(EditText editText) {
		setEditTextListener(editText, null);
	}

	/** 金额输入: 最多两位小数; 超过余额时显示warnTv */
	public static void setEditTextListener(final EditText editText, final TextView warnTv) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int dot = text.indexOf('.');
				if (dot == 0) {
					s.insert(0, "0");
				} else if (dot > 0 && text.length() - dot > 3) {
					s.delete(dot + 3, text.length());
				}
				if (warnTv != null) {
					boolean over = s.length() > 0 && UserCenterFragment.balance != null
							&& new BigDecimal(s.toString()).compareTo(UserCenterFragment.balance) > 0;
					warnTv.setVisibility(over ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}
}
