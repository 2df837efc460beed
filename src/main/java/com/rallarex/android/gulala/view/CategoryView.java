/*
 * A drop-down category panel. Each time it opens it fetches the category list through
 * GoodsBo.queryCategory and rebuilds one radio button per category. Picking a button closes the
 * panel and queries that category's goods through GoodsBo.queryGoods, using the type saved by
 * showOrHideMenu. The outcome goes to the registered categoryCallBack as either updateList or
 * noData. showOrHideMenu has to run first, because it stores the overlay view and type that the
 * check listener reads, and categoryList stays null until the first category reply arrives.
 */
package com.rallarex.android.gulala.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.DUtils;
import com.rallarex.android.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class CategoryView extends LinearLayout {

	private Context context;
	private View alphaV;
	private int type;
	/**
	 * categoryList is replaced by each category reply and read by position in the check listener;
	 * dataList keeps the latest goods list passed to the callback.
	 */
	private List<Map<String, String>> categoryList, dataList;
	private RadioGroup categoryGroup;
	private categoryCallBack callBack;

	public CategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public CategoryView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_category, this, true);

		categoryGroup = (RadioGroup) findViewById(R.id.categoryGroup);

		categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The panel closes before the goods request is sent, so a pick always dismisses
				// it, even if the query later fails.
				hideMenu(alphaV);
				// getData adds the buttons in categoryList order, so the index of the matching
				// child is also the category's index. RadioGroup gives an id to each added child
				// that has none, and checkedId is compared against that id.
				for (int i = 0; i < categoryList.size(); i++) {
					if (checkedId == group.getChildAt(i).getId()) {
						final String categoryId = categoryList.get(i).get("id");
						final String name = categoryList.get(i).get("name");
						GoodsBo.queryGoods(null, type, 0, categoryId, new ResultCallBack() {

							@Override
							public void onResultSuccess(Result result) {
								if (result.isSuccess()) {
									dataList = JsonUtils.getListMapStr(result.getData());
									if (callBack != null) {
										callBack.updateList(dataList, categoryId,name);
									}
								}else {
									if (callBack != null) {
										callBack.noData(categoryId,name);
									}
								}
							}
						});

					}
				}
			}
		});
	}

	private void getData() {
		GoodsBo.queryCategory(new ResultCallBack() {

			@SuppressLint("NewApi")
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Clears the buttons from the previous opening; without this every showing
					// would append another full set.
					categoryGroup.removeAllViews();
					categoryList = JsonUtils.getListMapStr(result.getData());
					for (int i = 0; i < categoryList.size(); i++) {
						RadioButton rb = new RadioButton(context);
						
						rb.setBackgroundResource(R.drawable.bg_categroy_shdow);
						rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
						rb.setGravity(Gravity.CENTER_VERTICAL);
						rb.setPadding(DUtils.toPx(10), 0, 0, 0);
						rb.setTextColor(Color.parseColor("#333333"));
						rb.setTextSize(12f);
						rb.setText(categoryList.get(i).get("name"));
						categoryGroup.addView(rb, LayoutParams.MATCH_PARENT, DUtils.toPx(50));
					}
				}
			}
		});
	}

	/**
	 * Toggles on isShown(), which is true only while this view and all its ancestors are visible.
	 * Opening refetches the categories every time and fades alphaV from 0 to 0.6 alpha over 600
	 * ms. Closing sets alphaV GONE straight after starting its fade.
	 */
	public void showOrHideMenu(View alphaV, int type) {
		this.alphaV = alphaV;
		this.type = type;
		if (!isShown()) {
			getData();
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
			setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(alphaV, "alpha", 0.0f, 0.6f).setDuration(600).start();
			alphaV.setVisibility(View.VISIBLE);
		} else {
			ObjectAnimator.ofFloat(alphaV, "alpha", 0.6f, 0.0f).setDuration(600).start();
			alphaV.setVisibility(View.GONE);
			setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out));
			this.setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing when the panel is already hidden, so the check listener can call it without
	 * testing first.
	 */
	public void hideMenu(View alphaV) {
		if (isShown()) {
			ObjectAnimator.ofFloat(alphaV, "alpha", 0.6f, 0.0f).setDuration(600).start();
			alphaV.setVisibility(View.GONE);
			setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_out));
			this.setVisibility(View.GONE);
		}
	}

	public interface categoryCallBack {
		public void updateList(List<Map<String, String>> dataList, String categoryId, String name);
		public void noData(String categoryId, String name);
	}

	public void setOncategoryCallBack(categoryCallBack callBack) {
		this.callBack = callBack;
	}

}
