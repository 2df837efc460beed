/*
 * Screen for withdrawing an amount to a bank account whose branch name and number arrive as intent
 * extras. onCreate fills in the bank name, the account's last four digits and a hint showing the
 * balance held in the static UserCenterFragment.balance. Tapping confirm checks the input, shows a
 * wait dialog and calls BalanceBo.drawal. On success it subtracts the amount from that shared
 * balance and closes the screen.
 */
package com.rallarex.android.gulala.controller.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.BalanceBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.UserCenterFragment;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import java.math.BigDecimal;

import net.tsz.afinal.annotation.view.ViewInject;

public class DrawalActivity extends BaseActivity {

	@ViewInject(id = R.id.confirm)
	private View confirmTv;
	@ViewInject(id = R.id.branchbank)
	private TextView bankTv;
	@ViewInject(id = R.id.account)
	private TextView accountTv;
	@ViewInject(id = R.id.amount)
	private EditText amountEt;
	@ViewInject(id = R.id.warn)
	private TextView warnTv;

	/**
	 * Set once in initData from the intent; bankNumber is also the account sent with the
	 * withdrawal request.
	 */
	private String branchBank;
	private String bankNumber;

	private WaitDialog waitDialog;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				drawal();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawal);
		waitDialog = new WaitDialog(mActivity);
		initData();
		confirmTv.setOnClickListener(clickListener);
		CommonUtil.setEditTextListener(amountEt, warnTv);
	}

	private void initData() {
		branchBank = getIntent().getStringExtra("branchBank");
		bankNumber = getIntent().getStringExtra("account");
		bankTv.setText(branchBank);
		// The account extra must be non-null and at least four characters long, e.g.
		// "6222020012345678" displays as "(5678)".
		accountTv.setText("("
				+ bankNumber.substring(bankNumber.length() - 4,
						bankNumber.length()) + ")");
		if (UserCenterFragment.balance != null) {
			amountEt.setHint("当前余额(" + UserCenterFragment.balance + ")");
		}
	}

	private void drawal() {
		String amount = amountEt.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			PrintUtils.ToastMakeText("提现金额是空的，请重新输入");
		} else if (UserCenterFragment.balance == null
				|| UserCenterFragment.balance.compareTo(new BigDecimal(100)) < 1) {
			// compareTo returns 0 at exactly 100, and 0 < 1, so a balance of 100 is rejected; only
			// a balance above 100 gets through.
			PrintUtils.ToastMakeText("余额超过100才能提现哦，亲");
		} else {
			waitDialog.show();
			// The same text is parsed twice: once here as a double for the request, and again as a
			// BigDecimal for the local subtraction.
			BalanceBo.drawal(bankNumber, Double.parseDouble(amount),
					new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							// Dismissed before the result is checked, so the dialog closes on both
							// success and failure.
							waitDialog.dismiss();
							if (result.isSuccess()) {
								// Updates the shared static balance so other screens reading it
								// see the reduced amount.
								UserCenterFragment.balance=UserCenterFragment.balance.subtract(new BigDecimal(amount));
								PrintUtils.ToastMakeText("你的提现申请已经提交，我们会将您的资金先进行冻结直到提现成功");
								finish();
							} else {
								PrintUtils.ToastMakeText(result);
							}
						}
					});
		}
	}
}
