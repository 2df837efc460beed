/*
 * A centered confirm/cancel dialog with a settable title. Cancel dismisses by default, and confirm
 * does nothing until setConfirmOnClick supplies a listener. Tags on the buttons and the public id
 * and position fields let one shared listener tell which item the dialog is about.
 */
package com.rallarex.android.gulala.view.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.view.dialog.BaseDialog;

public class PromptDialog extends BaseDialog{
	
	private View cancelTv,confirmTv;
	private TextView titleTv;
	public String id;
	public int position;
	
	public PromptDialog(BaseActivity context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_dialog_prompt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER);
		
		titleTv = (TextView) findViewById(R.id.title);
		cancelTv = (TextView) findViewById(R.id.cancel);
		confirmTv = (TextView) findViewById(R.id.confirm);
		
		// This default dismiss handler stays in place unless setCancelOnClick replaces it.
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	/**
	 * All the setters use views found in onCreate, so they need onCreate to have run first.
	 */
	public void setConfirmOnClick(View.OnClickListener listener) {
		confirmTv.setOnClickListener(listener);
	}

	/**
	 * The tag goes on the confirm view, so the confirm listener can read it back with v.getTag().
	 */
	public void setTitle(String title,String tag){
		titleTv.setText(title);
		confirmTv.setTag(tag);
	}

	public void setCancelTag(String tag) {
		cancelTv.setTag(tag);
	}

	/**
	 * The values are only stored here; the caller's listeners read them back from the public
	 * fields.
	 */
	public void setData(String id, int position) {
		this.id = id;
		this.position = position;
	}
	
	public void setCancelOnClick(View.OnClickListener listener) {
		cancelTv.setOnClickListener(listener);
	}
	
}
