package com.rallarex.android.gulala.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallarex.android.utils.DUtils;

/**
 * Red count badge at the top right corner of a target view. The target is moved into a FrameLayout
 * that takes its place and layout params in its parent, and the badge is added over it. Hidden
 * until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#EF485A"));
		background.setCornerRadius(DUtils.toPx(8));
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(10f);
		setGravity(Gravity.CENTER);
		setMinWidth(DUtils.toPx(16));
		setMinHeight(DUtils.toPx(16));
		setPadding(DUtils.toPx(4), 0, DUtils.toPx(4), 0);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Distances in dp of the badge from the target's right and top edges.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.rightMargin = DUtils.toPx(horizontal);
		lp.topMargin = DUtils.toPx(vertical);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
