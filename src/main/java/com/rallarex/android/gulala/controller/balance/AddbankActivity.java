/*
 * Collects a cardholder name, a bank and a card number, validates them and sends a bind request,
 * closing the screen on success. The bank is not typed: tapping the bank field opens a BankDialog
 * tied to that TextView, and bliding later reads whatever text it holds. A wait dialog covers the
 * request from send to response.
 */
package com.rallarex.android.gulala.controller.balance;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.BalanceBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.BankDialog;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <h1>添加银行卡</h1>
 */
public class AddbankActivity extends BaseActivity {

	@ViewInject(id = R.id.name)
	private EditText	nameEt;
	@ViewInject(id = R.id.bank)
	private TextView	banckTv;
	@ViewInject(id = R.id.card)
	private EditText	cardEt;
	@ViewInject(id = R.id.confirm)
	private View		confirm;

	private WaitDialog	waitDialog;
	private BankDialog	bankDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank);

		waitDialog = new WaitDialog(mActivity);
		bankDialog = new BankDialog(mActivity);

		confirm.setOnClickListener(clickListener);
		banckTv.setOnClickListener(clickListener);
	}

	/**
	 * <h1>绑定银行卡</h1>
	 */
	private void bliding() {
		String name = nameEt.getText().toString().trim();
		String card = cardEt.getText().toString().trim();
		String bank = banckTv.getText().toString();
		// Checks run in order name, card, bank; the first check that returns true ends the method
		// with nothing sent.
		if (Validate.isNickname(name))
			return;
		if (Validate.isBankCard(card))
			return;
		if (Validate.isDataEmpty(bank, "银行为选择，请选择"))
			return;

		waitDialog.show();
		BalanceBo.blidBank(bank, name, card, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				// Dismissed before the outcome is checked, so the dialog closes on both success
				// and failure.
				waitDialog.dismiss();
				if (result.isSuccess()) {
					PrintUtils.ToastMakeText("绑定银行卡成功");
					// On failure the screen stays open with the entered values, so the user can
					// correct them and send again.
					finish();
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													switch (v.getId()) {
														case R.id.bank:// 银行
															showPickerDilaog();
															break;
														case R.id.confirm:// 确定
															bliding();
															break;
													}
												}
											};

	/**
	 * <h1>显示银行选择</h1>
	 */
	private void showPickerDilaog() {
		// The dialog is handed the TextView before each show; that TextView is where bliding reads
		// the bank name from.
		bankDialog.setView(banckTv);
		bankDialog.show();
	}
}
