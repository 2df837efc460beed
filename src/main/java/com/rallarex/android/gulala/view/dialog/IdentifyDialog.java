/*
 * A centered two-button prompt. Confirm starts IdentifyActivity from the owning activity and
 * closes the dialog. Cancel only closes it.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.user.IdentifyActivity;
import com.rallarex.android.view.dialog.BaseDialog;

public class IdentifyDialog extends BaseDialog {
	
	private TextView cancelTv,confirmTv;
	/**
	 * Kept as a BaseActivity, not just a Context, because confirm starts the next activity from
	 * it.
	 */
	private BaseActivity mActivity;

	public IdentifyDialog(BaseActivity context) {
		super(context);
		mActivity = context;
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_dialog_identify, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER);
		confirmTv = (TextView) findViewById(R.id.confirm);
		cancelTv = (TextView) findViewById(R.id.cancel);
		
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		confirmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new activity is started before dismiss, so the dialog closes only after the
				// launch has been requested.
				Intent intent = new Intent(mActivity,IdentifyActivity.class);
				mActivity.startActivity(intent);
				dismiss();
			}
		});
		
	}

}
