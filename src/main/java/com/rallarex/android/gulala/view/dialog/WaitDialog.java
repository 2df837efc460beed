/*
 * A dialog that shows only the dialog_wait layout, with no size, gravity or handlers set here.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Context;

import com.rallarex.android.gulala.R;
import com.rallarex.android.view.dialog.BaseDialog;

public class WaitDialog extends BaseDialog {
	
	public WaitDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.dialog_wait);
	}

}
