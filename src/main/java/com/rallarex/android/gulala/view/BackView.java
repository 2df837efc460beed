package com.rallarex.android.gulala.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Back arrow of the title bars. A tap finishes the activity it sits in, unless the screen sets its
 * own OnClickListener, which replaces this one.
 */
public class BackView extends ImageView {

	public BackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}
}
