/*
 * A centered dialog that holds a progress bar and a cancel control. The progress bar is exposed
 * through a static field so other code can update it once onCreate has run. The caller supplies
 * the cancel control's tag and click behaviour.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallarex.android.gulala.R;
import com.rallarex.android.view.dialog.BaseDialog;

public class DownloadAppDialog extends BaseDialog{
	
	private View cancelTv;
	/**
	 * Static, so it holds the bar of whichever instance ran onCreate most recently.
	 */
	public static ProgressBar progressBar;

	public DownloadAppDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_progressbar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER);
		
		cancelTv = (TextView) findViewById(R.id.cancel);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	/**
	 * cancelTv is assigned only in onCreate, so this setter and setCancelOnClick need onCreate to
	 * have run first.
	 */
	public void setCancelTag(String tag) {
		cancelTv.setTag(tag);
	}

	public void setCancelOnClick(View.OnClickListener listener) {
		cancelTv.setOnClickListener(listener);
	}

	
}
