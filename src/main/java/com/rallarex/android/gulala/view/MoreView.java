/*
 * A drop-down menu that shows one radio button per map in a list supplied through setData, laid
 * out in a FlowRadioGroup. Checking a button records its position, closes the menu and passes that
 * position to MoreViewCallBack. showOrHideMenu toggles the menu together with a dimming overlay,
 * and hides a separate RadioGroup while the menu is open. setData must run before any button can
 * be checked, because the listener walks cateList.
 */
package com.rallarex.android.gulala.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rallarex.android.gulala.R;
import com.rallarex.android.utils.DUtils;

import java.util.List;
import java.util.Map;

public class MoreView extends LinearLayout {

	private Context context;
	private FlowRadioGroup moreRg;
	private View alphaV;
	private MoreViewCallBack callBack;

	public MoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MoreView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * cateList is the list passed to setData; checkedPosition holds the index of the most recently
	 * picked entry.
	 */
	private List<Map<String, String>> cateList;
	private int checkedPosition;

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_more_menu, this, true);

		moreRg = (FlowRadioGroup) findViewById(R.id.more_menu);
		moreRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setData adds the buttons in cateList order, so the index of the matching child
				// is the entry's position in the list.
				for (int i = 0; i < cateList.size(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						checkedPosition = i;
						hideMenu(alphaV);
						if (callBack != null) {
							callBack.updateList(checkedPosition);
						}
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void setData(List<Map<String, String>> cateList) {
		this.cateList = cateList;
		// Clears the old buttons, so a new list replaces the menu instead of extending it.
		moreRg.removeAllViews();
		for (int i = 0; i < cateList.size(); i++) {
			RadioButton rb = new RadioButton(context);
			rb.setGravity(Gravity.CENTER);
			rb.setBackground(null);
			
			rb.setTextColor(context.getResources().getColorStateList(R.drawable.radio_main_tx));
			rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			rb.setTextSize(14f);
			rb.setText(cateList.get(i).get("name"));
			rb.setPadding(DUtils.toPx(50), DUtils.toPx(10), DUtils.toPx(10), DUtils.toPx(10));
			// The tag carries the same index the check listener finds by comparing ids.
			rb.setTag(i);
			moreRg.addView(rb,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}

	}

	/**
	 * Opening hides area_menuSuspend, fades alphaV in over 600 ms and animates the menu in.
	 * Closing through this method restores area_menuSuspend and sets both views GONE at once,
	 * without animation.
	 */
	public void showOrHideMenu(View alphaV, RadioGroup area_menuSuspend) {
		this.alphaV = alphaV;
		if (!isShown()) {
			area_menuSuspend.setVisibility(View.GONE);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
			setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(alphaV, "alpha", 0.0f, 0.6f).setDuration(600).start();
			alphaV.setVisibility(View.VISIBLE);
		} else {
			area_menuSuspend.setVisibility(View.VISIBLE);
			alphaV.setVisibility(View.GONE);
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike showOrHideMenu's closing branch, this leaves any other view's visibility unchanged.
	 */
	public void hideMenu(View alphaV) {
		if (isShown()) {
			alphaV.setVisibility(View.GONE);
			this.setVisibility(View.GONE);
		}
	}

	public void setOnMoreViewCallBack(MoreViewCallBack callBack) {
		this.callBack = callBack;
	}

	public interface MoreViewCallBack {
		public void updateList(int checkedPosition);
	}
}
