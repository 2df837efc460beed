package com.rallarex.android.gulala.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A page of ScrollViewContainer. The container reads its scroll edges (canScrollVertically) to
 * decide when a pull moves to the other page.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
