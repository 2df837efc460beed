/*
 * Shows a promotion's goods in a two-per-row grid whose header holds a banner and a category
 * button strip, plus a floating copy of the strip that appears once the header scrolls away. The
 * bannerId extra drives one request; its result fills the category buttons in both strips and the
 * flat goods list. Picking a category in either strip or in MoreView scrolls the grid by the pixel
 * difference between that category's estimated offset and currentDistance. The scroll listener,
 * the more button and scrollToCateItem keep currentDistance in step with the grid.
 */
package com.rallarex.android.gulala.controller.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.view.AreaRadioButton;
import com.rallarex.android.gulala.view.HeaderGridView;
import com.rallarex.android.gulala.view.MoreView;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.DUtils;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityAreaActivity extends BaseActivity {

	@ViewInject(id = R.id.gview)
	private HeaderGridView gridView;

	@ViewInject(id = R.id.area_menuSuspend)
	private RadioGroup area_menuSuspend;

	@ViewInject(id = R.id.menu_suspend)
	private RelativeLayout menuSuspendRl;

	@ViewInject(id = R.id.scorllView_suspend)
	private HorizontalScrollView scorllView_suspend;

	@ViewInject(id = R.id.moreView)
	private MoreView moreFrg;

	@ViewInject(id = R.id.more_suspend)
	private Button moreBtn;

	@ViewInject(id = R.id.alphaV)
	private View alphaV;
	private List<Map<String, String>> dataList;
	private BaseAdapter adapter;
	private View headView;
	private ImageView bannerIv;
	private LinearLayout menu;
	/**
	 * Measured height of one grid cell, set in getView when a cell is inflated; it stays zero
	 * until a cell exists, so offsets computed before then leave out the goods rows.
	 */
	private float itemHeight;
	private RadioGroup menuGroup;
	private HorizontalScrollView hScorllView;
	private Button moreSuspendBtn;
	private List<Map<String, String>> categoryList;
	private List<Map<String, String>> areaList;
	/**
	 * Index into categoryList of the selected category; both strips use it because addRadioButton
	 * adds buttons to them in the same order.
	 */
	private int checkedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_area);
		dataList = new ArrayList<Map<String, String>>();
		categoryList = new ArrayList<Map<String, String>>();
		adapter = new gridAdapter();
		headView = LayoutInflater.from(mActivity).inflate(R.layout.headview_area_grid, null);
		initHeadView(headView);
		gridView.addHeaderView(headView);
		gridView.setAdapter(adapter);
		initView();
	}

	private void initView() {
		menuGroup = (RadioGroup) menu.findViewById(R.id.area_menu);
		hScorllView = (HorizontalScrollView) menu.findViewById(R.id.hScorllView);
		moreSuspendBtn = (Button) menu.findViewById(R.id.more);
		// The more controls stay disabled until setCategoryData has category data for them.
		moreFrg.setEnabled(false);
		moreBtn.setEnabled(false);
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			String bannerId = intent.getStringExtra("bannerId");
			getCategory(bannerId);
		}
		setListener();
	}

	private void setListener() {
		moreFrg.setOnMoreViewCallBack(moreViewCallBack);
		moreBtn.setOnClickListener(btnClickListener);
		moreSuspendBtn.setOnClickListener(btnClickListener);
		alphaV.setOnClickListener(btnClickListener);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnScrollListener(scrollListener );
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Past the header's position the floating strip is shown; back at position 0 it is
			// hidden and the selection is re-applied to the header strip.
			if (firstVisibleItem > 0) {
				if (menuSuspendRl.getVisibility() == View.INVISIBLE) {
					showSuspend();
				}
			} else {
				if (menuSuspendRl.getVisibility() == View.VISIBLE) {
					menuSuspendRl.setVisibility(View.INVISIBLE);
					area_menuSuspend.setVisibility(View.VISIBLE);
					if (area_menuSuspend.getChildCount() > 0) {
						RadioButton checkedBtn = (RadioButton) menuGroup
								.getChildAt(checkedPosition);
						checkedBtn.setChecked(true);
					}
				}
			}
			
			// While the header or first row is on top, the distance is how far the header (in its
			// header row) has left the top.
			if(firstVisibleItem <=1){
				currentDistance = -((View) headView.getParent()).getTop();
			}else{				
				// Each row holds two positions, so the row count is firstVisibleItem/2 in integer
				// division; for example header 400, item 300 and first item 6 give 400 + 3*300 =
				// 1300. The partly scrolled part of the top row is not counted.
				currentDistance = headView.getHeight() + firstVisibleItem/2*itemHeight;
			}

		}
	};

	private void initHeadView(View headView) {
		bannerIv = (ImageView) headView.findViewById(R.id.banner);
		menu = (LinearLayout) headView.findViewById(R.id.menu);

	}

	private void getCategory(String id) {
		GoodsBo.queryCategoryGoods(id, new ResultCallBack() {

			@SuppressLint("NewApi")
			@Override
			public void onResultSuccess(Result result) {
				// Only a successful result fills the lists and enables the more controls;
				// otherwise the grid and strips stay empty.
				if (result.isSuccess()) {
					Map<String, String> cateMap = JsonUtils.getMapStr(result
							.getData());
					setCategoryData(cateMap);
					String url = cateMap.get("imgurl");
					ImgUtils.getUtils().displayImage(url, bannerIv);

				}
			}

		});
	}

	private void setCategoryData(Map<String, String> cateMap) {
		areaList = JsonUtils.getListMapStr(cateMap
				.get("apiPromotionCategoryConfigFroms"));
		// Each named area gets a button whose index entry is its position in areaList;
		// scrollToCateItem maps a button back to its area through it.
		for (int i = 0; i < areaList.size(); i++) {
			Map<String, String> categoryMap = new HashMap<String, String>();
			String name = areaList.get(i).get("name");
			if (!TextUtils.isEmpty(name)) {
				categoryMap.put("name", name);
				// The area's own index: areas without a name get no button.
				categoryMap.put("index", String.valueOf(i));
				categoryList.add(categoryMap);				
			}
		}
		// Goods of every area, named or not, are appended in area order, so an area's goods start
		// after the total of all earlier areas; scrollToCateItem relies on that.
		for (int i = 0; i < areaList.size(); i++) {
			dataList.addAll(JsonUtils.getListMapStr(areaList.get(i).get("goods")));
		}
		moreFrg.setEnabled(true);
		moreBtn.setEnabled(true);
		// The strips are filled here, once per result; a second call would add a second set of
		// buttons.
		moreFrg.setData(categoryList);
		addRadioButton(menuGroup);
		addRadioButton(area_menuSuspend);
		if (menuGroup.getChildCount() > 0) {
			RadioButton homeBtn = (RadioButton) menuGroup.getChildAt(0);
			homeBtn.setChecked(true);			
		}
		// The selection returns to the first category.
		checkedPosition = 0;
		adapter.notifyDataSetChanged();
	}

	private class gridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler hander;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_area_grid, null);
				hander = new ViewHandler(convertView);
				convertView.setTag(hander);
				// Measuring with unspecified size gives the cell height before layout.
				convertView.measure(0, 0);
				itemHeight = convertView.getMeasuredHeight();
			} else {
				hander = (ViewHandler) convertView.getTag();
			}
			Map<String, String> data = dataList.get(position);
			hander.titleTv.setText(data.get("title"));
			// setFlags replaces the paint's flags with strike-through and anti-aliasing, so the
			// market price is shown crossed out.
			hander.markerPriceTv
					.getPaint()
					.setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
			hander.markerPriceTv.setText(data.get("marketPrice"));
			hander.priceTv.setText(data.get("price"));
			hander.beenSoldTv.setText("已售:" + data.get("salesVolume"));
			ImgUtils.getUtils().displayImage(data.get("picture"),
					hander.photoIv);
			return convertView;
		}

		/**
		 * Holds the cell's child views in the cell's tag so a reused cell skips the lookups.
		 */
		private class ViewHandler {
			TextView titleTv;
			TextView priceTv;
			TextView markerPriceTv;
			ImageView photoIv;
			TextView beenSoldTv;

			public ViewHandler(View convertView) {
				titleTv = (TextView) convertView.findViewById(R.id.title);
				priceTv = (TextView) convertView.findViewById(R.id.price);
				markerPriceTv = (TextView) convertView
						.findViewById(R.id.markerprice);
				photoIv = (ImageView) convertView.findViewById(R.id.photo);
				beenSoldTv = (TextView) convertView.findViewById(R.id.beensold);
			}
		}

	}

	/**
	 * Adds one button per categoryList entry, tagged with its categoryList index, which
	 * clickListener uses to select and scroll.
	 */
	@SuppressLint("NewApi")
	private void addRadioButton(ViewGroup vg) {
		for (int i = 0; i < categoryList.size(); i++) {
			AreaRadioButton rb = new AreaRadioButton(mActivity);
			rb.setText(categoryList.get(i).get("name"));
			rb.setTag(i);
			rb.setOnClickListener(clickListener);
			vg.addView(rb, DUtils.toPx(80), ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 form the header row, so goods start at position 2; for example
			// position 5 opens dataList entry 3.
			if (position != 0 && position != 1) {
				Intent intent = new Intent(mActivity,
						CommodityDetailActivity.class);
				intent.putExtra("id", dataList.get(position - 2).get("id"));
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_suspend:
				moreFrg.showOrHideMenu(alphaV, area_menuSuspend);
				break;
			case R.id.alphaV:
				moreFrg.hideMenu(alphaV);
				area_menuSuspend.setVisibility(View.VISIBLE);
				break;
			case R.id.more:
				moreFrg.showOrHideMenu(alphaV, area_menuSuspend);
				// After scrolling the first goods item to the top, currentDistance is set to the
				// header height, the offset for that position.
				gridView.smoothScrollToPositionFromTop(2, 0, 300);
				currentDistance = headView.getHeight();
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The button is taken from the floating strip even when the click came from the header
			// strip; both strips have the same order, so its left edge matches.
			RadioButton checkedBtn = (RadioButton) area_menuSuspend
					.getChildAt(position);
			checkedBtn.setChecked(true);
			checkedPosition = position;
			int currentCheckedRadioLeft = checkedBtn.getLeft();// 获取当前被选中按钮的左边位置
			// Both strips scroll so the selected button sits toPx(80) to the right of the strip's
			// left edge; for example left 400 scrolls to 400 - toPx(80).
			hScorllView.smoothScrollTo(
					currentCheckedRadioLeft - DUtils.toPx(80), 0);
			scorllView_suspend.smoothScrollTo(currentCheckedRadioLeft - DUtils.toPx(80), 0);
			scrollToCateItem(position);

		}
	};

	private MoreView.MoreViewCallBack moreViewCallBack = new MoreView.MoreViewCallBack() {

		@Override
		public void updateList(int checkedPosition) {
			area_menuSuspend.setVisibility(View.VISIBLE);
			RadioButton homeBtn = (RadioButton) menuGroup.getChildAt(checkedPosition);
			homeBtn.setChecked(true);
			RadioButton shomeBtn = (RadioButton) area_menuSuspend.getChildAt(checkedPosition);
			shomeBtn.setChecked(true);
			int currentCheckedRadioLeft = shomeBtn.getLeft();
			hScorllView.smoothScrollTo(currentCheckedRadioLeft - DUtils.toPx(80), 0);
			scorllView_suspend.smoothScrollTo(currentCheckedRadioLeft - DUtils.toPx(80), 0);
			scrollToCateItem(checkedPosition);
			ActivityAreaActivity.this.checkedPosition = checkedPosition;
		}
	};
	/**
	 * Estimated vertical offset of the grid content, in pixels; scrollToCateItem scrolls by the
	 * difference between a target and this value, so it must match the grid's real position.
	 */
	private float currentDistance;

	/**
	 * Shows the floating strip and re-selects checkedPosition in it; it expects the strip to have
	 * a button at that index.
	 */
	private void showSuspend() {
		menuSuspendRl.setVisibility(View.VISIBLE);
		RadioButton checkedBtn = (RadioButton) area_menuSuspend
				.getChildAt(checkedPosition);
		checkedBtn.setChecked(true);
	}

	/**
	 * Goods of areas before the target area are counted, turned into rows at two per row,
	 * multiplied by itemHeight and added to the header height; for example earlier areas with 5
	 * and 4 goods give 9/2 = 4 rows, so header 400 and item 300 give 1600, and from
	 * currentDistance 400 the grid scrolls by 1200.
	 */
	private void scrollToCateItem(int position) {
		int count = 0;
		int area = Integer.parseInt(categoryList.get(position).get("index"));
		for (int i = 0; i < area; i++) {
			List<Map<String, String>> dataList = JsonUtils.getListMapStr(areaList.get(i).get("goods"));
			count += dataList.size();
		}
		float toHeight;
		// The first area starts right below the header, so its target is the header height alone.
		if(area ==0){
			toHeight = headView.getHeight();
			gridView.smoothScrollBy((int)(toHeight - currentDistance), 300);
			currentDistance = headView.getHeight();
			
		}else{
			toHeight = count/2*itemHeight + headView.getHeight();
			gridView.smoothScrollBy((int) (toHeight -currentDistance), 300);
			// The target is recorded at once rather than waiting for onScroll, so a second pick
			// during the 300 ms scroll is still measured from the intended end point.
			currentDistance = toHeight;
		}	
	}
}
