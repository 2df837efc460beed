/*
 * Shows a logged-in user's bonus records and, for users whose level is not "0", a second tab of
 * deduction records, each in the same ListView. initView picks the starting tab, and the
 * radio-group listener switches tabs later. Each switch swaps the adapter, the header view and the
 * paging listener. The two query methods load page 0 by replacing the list. loadMoreCallBack
 * appends later pages. Both rely on the shared index and pageNum fields to know which list and
 * which page come next.
 */
package com.rallarex.android.gulala.controller.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class BonusActivity extends BaseActivity {

	@ViewInject(id = R.id.title)
	private View titleTv;
	@ViewInject(id = R.id.option)
	private RadioGroup optionRg;
	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(id = R.id.notice)
	private View noticeView;
	/**
	 * Selects the visible tab: 0 for bonus records, 1 for deduction records. loadMore branches on
	 * it, and initHeaderView reads it.
	 */
	private int index;
	/**
	 * Next page number to request. It is reset to 0 on a tab switch and incremented only after a
	 * page loads successfully.
	 */
	private int pageNum;
	/**
	 * Inflated once and reused. It is added above the list only while the bonus tab is shown, and
	 * removed for the deduction tab.
	 */
	private View headerview;

	/**
	 * The adapters read these fields on every call, so replacing a list object in a query callback
	 * is picked up by the next notifyDataSetChanged.
	 */
	private List<Map<String, String>> bonusList;
	private List<Map<String, String>> deductList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);

		bonusList = new ArrayList<Map<String, String>>();
		deductList = new ArrayList<Map<String, String>>();
		headerview = mInflater.inflate(R.layout.view_bonus_headerview, null);
		// The launching intent must carry "index" as a numeric string such as "1". Otherwise
		// parseInt throws and the screen cannot open.
		index = Integer.parseInt(getIntent().getStringExtra("index"));

		// initView runs before the tab listener is registered, so its setChecked call does not
		// also fire onCheckedChanged and start a second query.
		initView();

		optionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				noticeView.setVisibility(View.GONE);
				// The first child of the radio group is the bonus tab; any other checked id is
				// treated as the deduction tab.
				if (checkedId == (group.getChildAt(0).getId())) {
					index = 0;
					pageNum = 0;
					queryBonus(pageNum);
					// The header is added before setAdapter, so the ListView includes it when the
					// new adapter is attached.
					listview.addHeaderView(headerview);
					listview.setAdapter(bonusAdapter);
				} else {
					index = 1;
					pageNum = 0;
					queryDeduct(pageNum);
					listview.removeHeaderView(headerview);
					listview.setAdapter(deductAdapter);
				}
				// This runs after index is updated, so the header's bonus section matches the tab
				// just chosen.
				initHeaderView(headerview);
				// A fresh paging listener is attached on each switch, so scrolling to the bottom
				// loads the tab now selected.
				LoadMoreListener loadMoreListener = new LoadMoreListener(
						listview, mInflater, loadMoreCallBack);
				listview.setOnScrollListener(loadMoreListener);

			}
		});
	}

	private BaseAdapter bonusAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.item_bonus, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> bonus = bonusList.get(position);

			viewHolder.timeTv.setText(CommonUtil.getDayToString(bonus
					.get("createTime")));
			viewHolder.investTv
					.setText("￥" + bonus.get("investAmount"));
			viewHolder.dividendTv.setText("￥" + bonus.get("dividendAmount"));

			// Rows alternate backgrounds: even positions are white and odd positions light grey,
			// so rows 0, 2, 4 are white.
			if (position % 2 == 0) {
				viewHolder.item.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				viewHolder.item.setBackgroundColor(Color.parseColor("#f6f6f6"));
			}
			// The row's position is stored on its item view as a tag.
			viewHolder.item.setTag(position);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return bonusList.size();
		}

		class ViewHolder {
			TextView timeTv;
			TextView investTv;
			TextView dividendTv;
			View item;

			public ViewHolder(View convertView) {
				timeTv = (TextView) convertView.findViewById(R.id.time);
				investTv = (TextView) convertView.findViewById(R.id.invest);
				dividendTv = (TextView) convertView.findViewById(R.id.dividend);
				item = convertView.findViewById(R.id.item);
			}
		}
	};

	private BaseAdapter deductAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.item_deduct, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> deduct = deductList.get(position);

			viewHolder.mobileTv.setText(deduct.get("mobileNo"));
			viewHolder.timeTv.setText(CommonUtil.getDayToString(deduct.get("createTime")));
			viewHolder.investTv.setText(deduct.get("balance"));
			viewHolder.commissionTv.setText(deduct.get("amount"));
			String deductRate = deduct.get("deductRate");
			// Trailing zeros are trimmed only when a dot follows at least one character, so "100"
			// stays whole. For example, "5.50" becomes "5.5", and "5.00" becomes "5." and then
			// "5".
			if(deductRate.indexOf(".") > 0){
				deductRate = deductRate.replaceAll("0+?$", "").replaceAll("[.]$", "");
			}
			// The label is the prefix 提成 plus the trimmed rate and a percent sign, e.g. "提成5.5%".
			viewHolder.deductRate.setText("提成"+ deductRate + "%");
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return deductList.size();
		}

		class ViewHolder {
			TextView mobileTv;
			TextView timeTv;
			TextView investTv;
			TextView commissionTv;
			TextView deductRate;

			public ViewHolder(View convertView) {
				mobileTv = (TextView) convertView.findViewById(R.id.mobile);
				timeTv = (TextView) convertView.findViewById(R.id.time);
				investTv = (TextView) convertView.findViewById(R.id.invest);
				commissionTv = (TextView) convertView.findViewById(R.id.commission);
				deductRate = (TextView) convertView.findViewById(R.id.deduct_rate);
			}
		}
	};

	// 加载更多回调
	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {

		@Override
		public void loadMore(final View footerView) {
			PrintUtils.log("loadMore");
			// The next page is chosen by the current tab, so the request goes to the list now on
			// screen.
			if (index == 0) {
				// 请求分红记录
				UserBo.queryBonus(pageNum, new ResultCallBack() {
					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							bonusList
									.addAll(JsonUtils.getListMapStr(result.getData()));
							bonusAdapter.notifyDataSetChanged();
							// pageNum advances only on success. After a failure the same page is
							// requested again on the next scroll.
							pageNum++;
						} else {
							PrintUtils.ToastMakeText(result);
						}
						// The footer is hidden whether the request succeeded or failed, but only
						// if the listener passed one in.
						if (footerView != null) {
							footerView.setVisibility(View.GONE);
						}
					}
				});
			} else {
				// 请求推广列表
				UserBo.deductRecord(pageNum, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							deductList.addAll(JsonUtils.getListMapStr(result
									.getData()));
							deductAdapter.notifyDataSetChanged();
							pageNum++;
							noticeView.setVisibility(View.GONE);
						} else {
							PrintUtils.ToastMakeText(result);
						}
						if (footerView != null) {
							footerView.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	};

	private void queryDeduct(int page) {
		noticeView.setVisibility(View.GONE);
		UserBo.deductRecord(page, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// The first page replaces the list instead of appending to it. Starting from
					// pageNum 0, a success moves it to 1, so loadMore then asks for page 1.
					deductList = JsonUtils
							.getListMapStr(result.getData());
					pageNum++;
				} else {
					// On failure the notice view is shown and the list keeps its previous
					// contents.
					noticeView.setVisibility(View.VISIBLE);
				}
				// The adapter is notified on both outcomes, so the list redraws against whatever
				// deductList now holds.
				deductAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Level "0" hides the tab selector, shows the plain title and only the bonus records.
	 * Other levels check the tab given by index and set up header, adapter and first query
	 * directly.
	 */
	private void initView() {
		String level = Application.getLoginUser().getLevel();
		if ("0".equals(level)) {
			optionRg.setVisibility(View.INVISIBLE);
			titleTv.setVisibility(View.VISIBLE);
			listview.setAdapter(bonusAdapter);
			queryBonus(0);
		} else {
			optionRg.setVisibility(View.VISIBLE);
			titleTv.setVisibility(View.INVISIBLE);

			// index is used as a child position in the radio group, so only 0 or 1 selects a tab
			// here.
			RadioButton rb = (RadioButton) optionRg.getChildAt(index);
			rb.setChecked(true);
			// 分红记录
			if (0 == index) {
				listview.addHeaderView(headerview);
				listview.setAdapter(bonusAdapter);
				queryBonus(0);
				// 推广记录
			} else if (1 == index) {
				listview.removeHeaderView(headerview);
				listview.setAdapter(deductAdapter);
				queryDeduct(0);
			}
		}
		// The tab the screen opens on pages as a switched-to tab does.
		listview.setOnScrollListener(new LoadMoreListener(listview, mInflater, loadMoreCallBack));
	}

	private void queryBonus(int page) {
		noticeView.setVisibility(View.GONE);
		UserBo.queryBonus(page, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Same as the deduction query: page 0 replaces bonusList, and success moves
					// pageNum from 0 to 1.
					bonusList = JsonUtils
							.getListMapStr(result.getData());
					pageNum++;
				} else {
					noticeView.setVisibility(View.VISIBLE);
				}
				bonusAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initHeaderView(View headerview) {
		// The header's bonus section is visible only on the bonus tab. Any index other than 0 or 1
		// leaves it as it was.
		View bonusView = headerview.findViewById(R.id.bonus);
		switch (index) {
		case 0:
			bonusView.setVisibility(View.VISIBLE);
			break;
		case 1:
			bonusView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}
