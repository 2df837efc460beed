/*
 * A TextView that always reports itself as focused, so marquee-scrolling text keeps moving without
 * real input focus.
 */
package com.rallarex.android.gulala.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoticeTextView extends TextView {

	public NoticeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public NoticeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoticeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
