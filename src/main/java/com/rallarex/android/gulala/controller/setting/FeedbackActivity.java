/*
 * Lets the user send free-text feedback. Tapping the save view reads the text field and shows a
 * toast if it is empty. Otherwise it shows the wait dialog while Settingbo.feedback sends the
 * text. The callback closes the dialog and, on success, clears the field and hides the keyboard; a
 * failed result becomes a toast built from the Result.
 */
package com.rallarex.android.gulala.controller.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.Settingbo;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class FeedbackActivity extends BaseActivity {

	@ViewInject(id = R.id.content)
	private EditText contentEt;

	@ViewInject(id = R.id.save)
	private View saveTv;

	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		waitDialog = new WaitDialog(mActivity);
		saveTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = contentEt.getText().toString();
				// TextUtils.isEmpty only catches an empty string, and the text is not trimmed, so
				// whitespace-only input is still sent.
				if (TextUtils.isEmpty(content)) {
					PrintUtils.ToastMakeText("数据是空的，去重新输入");
				} else {
					waitDialog.show();
					Settingbo.feedback(content, new ResultCallBack() {
						public void onResultSuccess(Result result) {
							waitDialog.dismiss();
							if (result.isSuccess()) {
								PrintUtils.ToastMakeText("反馈成功，谢谢");
								contentEt.setText("");
								CommonUtil.hideKeyboard(mActivity);
							} else {
								PrintUtils.ToastMakeText(result);
							}
						}
					});
				}
			}
		});
	}
}
