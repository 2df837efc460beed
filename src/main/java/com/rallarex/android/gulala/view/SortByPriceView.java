/*
 * A drop-down panel with two price-sort options, inflated from a layout into this LinearLayout.
 * Clicking either option tells the optional callback, then hides the panel and a separate dimming
 * view. showOrHideMenu toggles the panel and fades that dimming view between 0 and 0.6 alpha. It
 * also stores the dimming view, which the click handlers later pass to hideMenu.
 */
package com.rallarex.android.gulala.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarex.android.gulala.R;

public class SortByPriceView extends LinearLayout {
	private Context context;
	private TextView sortHigh,sortLow;
	private SortByPriceCallBack callBack;
	private View alphaV;
	public SortByPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	public SortByPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public SortByPriceView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	/**
	 * All three constructors end here. Inflating with attachToRoot true places the layout's
	 * children inside this view, which is why findViewById on this view finds sort_high and
	 * sort_low.
	 */
	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.view_sort_price, this, true);
		sortHigh = (TextView) findViewById(R.id.sort_high);
		sortLow = (TextView) findViewById(R.id.sort_low);
		
		sortLow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback is optional, and the menu closes whether or not one is set.
				if(callBack!=null){
					callBack.sortLow();
				}
				hideMenu(alphaV);
			}
		});
		sortHigh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBack!=null){
					callBack.sortHigh();
				}
				hideMenu(alphaV);
			}
		});
	}
	public void showOrHideMenu(View alphaV) {
		this.alphaV = alphaV;
		// isShown is true only when this view and all its ancestors are visible and attached, so a
		// panel under a hidden parent takes the show branch.
		if (!isShown()) {
			Animation inAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.top_in);
			this.startAnimation(inAnimation);
			this.setVisibility(View.VISIBLE);
			// While the panel slides in, the dimming view fades from fully transparent to 0.6
			// alpha over 600 ms.
			ObjectAnimator oa = ObjectAnimator.ofFloat(alphaV, "alpha", 0.0f,
					0.6f).setDuration(600);
			oa.start();
			alphaV.setVisibility(View.VISIBLE);
		} else {
			ObjectAnimator oa = ObjectAnimator.ofFloat(alphaV, "alpha", 0.6f,
					0.0f).setDuration(600);
			oa.start();
			alphaV.setVisibility(View.GONE);
			Animation outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.top_out);
			this.setAnimation(outAnimation);
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when the panel is not shown, so extra calls after the panel has closed do not
	 * replay the fade-out.
	 */
	public void hideMenu(View alphaV) {
		if (this.isShown()) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(alphaV, "alpha", 0.6f,
					0.0f).setDuration(600);
			oa.start();
			alphaV.setVisibility(View.GONE);
			Animation outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.top_out);
			this.setAnimation(outAnimation);
			this.setVisibility(View.GONE);
		}
	}
	
	public void setOnSortByPriceCallBack(SortByPriceCallBack callBack){
		this.callBack = callBack;
	}
	
	/**
	 * sortHigh fires for the sort_high option and sortLow for the sort_low option; both fire
	 * before the menu is hidden.
	 */
	public interface SortByPriceCallBack{
		public void sortHigh();
		public void sortLow();
	}

}
