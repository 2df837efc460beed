package com.rallarex.android.gulala.controller.user;

import android.os.Bundle;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的邀请码
 */
public class InviteCodeActivity extends BaseActivity {
	@ViewInject(id = R.id.my_invitecode)
	private TextView myInviteCodeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		myInviteCodeTv.setText(Application.getLoginUser().getInviteCode());
	}
}
