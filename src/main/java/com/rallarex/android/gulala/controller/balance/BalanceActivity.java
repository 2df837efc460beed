/*
 * Shows a paged list of balance records, each marked as income or spending, and links to the
 * bank-card screen for withdrawal. onResume resets pageNum to 0 and reloads the first page,
 * replacing recordList; scrolling triggers loadMoreCallBack, which appends the next page. pageNum
 * is shared by both paths and advances only after a successful response, so it names the next page
 * to ask for. The adapter reads recordList on every call, so a replaced or extended list shows
 * after notifyDataSetChanged.
 */
package com.rallarex.android.gulala.controller.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.BalanceBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <h1>资金列表</h1>
 */
public class BalanceActivity extends BaseActivity {

	@ViewInject(id = R.id.drawal)
	private View				drawalTv;
	@ViewInject(id = R.id.listview)
	private ListView			listview;
	@ViewInject(id = R.id.notice)
	private View				noticeView;

	/**
	 * Records in display order; each map is read for type, amount and createTime.
	 */
	private List<Map<String, String>> recordList;

	/**
	 * Next page to request, counting from zero. Example: after onResume loads page 0 it becomes 1,
	 * and two successful scroll loads then ask for pages 1 and 2, leaving it at 3.
	 */
	private int					pageNum	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		recordList = new ArrayList<>();

		listview.setAdapter(adapter);
		// Paging through this listener only appends; the first page is loaded from onResume.
		LoadMoreListener loadMoreListener = new LoadMoreListener(listview, mInflater, loadMoreCallBack);
		listview.setOnScrollListener(loadMoreListener);

		drawalTv.setOnClickListener(clickListener);
	}

	/**
	 * <h1>初始化数据</h1>
	 */
	private void initData() {
		BalanceBo.queryBalance(pageNum, null, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// The whole list is replaced rather than appended, so a resume does not stack
					// another copy of page 0 on earlier pages.
					recordList = JsonUtils.getListMapStr(result.getData());
					noticeView.setVisibility(View.GONE);
					pageNum++;
				} else {
					// On failure the notice view is shown and pageNum stays put, so the next
					// attempt asks for the same page.
					noticeView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													switch (v.getId()) {
														case R.id.drawal:// 提现
															startActivity(new Intent(mActivity,
																	BankcardActivity.class));
															break;
													}
												}
											};

	private BaseAdapter		adapter			= new BaseAdapter() {

												@Override
												public View getView(int position, View convertView, ViewGroup parent) {
													ViewHolder viewHolder;
													if (convertView == null) {
														convertView = mInflater.inflate(R.layout.item_balance, null);
														viewHolder = new ViewHolder(convertView);
														convertView.setTag(viewHolder);
													} else {
														viewHolder = (ViewHolder) convertView.getTag();
													}

													Map<String, String> record = recordList.get(position);
													String type = record.get("type"); // 0表示收入，1表示支出
													// Any type other than "0" takes the spending branch,
													// and its amount is shown as received with no sign
													// added.
													if ("0".equals(type)) {
														// Example: an income amount of "50" displays as
														// "+50".
														viewHolder.changeTv.setText("+" + record.get("amount"));
														viewHolder.incomeTv.setVisibility(View.VISIBLE);
														viewHolder.spendingTv.setVisibility(View.INVISIBLE);
													} else {
														viewHolder.changeTv.setText(record.get("amount"));
														viewHolder.incomeTv.setVisibility(View.INVISIBLE);
														viewHolder.spendingTv.setVisibility(View.VISIBLE);
													}
													viewHolder.timeTv.setText(CommonUtil.getDayToString(record
															.get("createTime")));

													return convertView;
												}

												@Override
												public long getItemId(int position) {
													return position;
												}

												@Override
												public Object getItem(int position) {
													// Returns the position, not the record map.
													return position;
												}

												@Override
												public int getCount() {
													return recordList.size();
												}

												class ViewHolder {
													TextView	changeTv;
													TextView	incomeTv;
													TextView	spendingTv;
													TextView	timeTv;

													public ViewHolder(View convertView) {
														spendingTv = (TextView) convertView.findViewById(R.id.spending);
														incomeTv = (TextView) convertView.findViewById(R.id.income);
														timeTv = (TextView) convertView.findViewById(R.id.time);
														changeTv = (TextView) convertView.findViewById(R.id.change);
													}
												}
											};

	/** 分页加载 */
	private LoadMoreListener.LoadMoreCallBack	loadMoreCallBack	= new LoadMoreListener.LoadMoreCallBack() {

														@Override
														public void loadMore(final View footerView) {
															BalanceBo.queryBalance(pageNum, null,
																	new ResultCallBack() {

																		@Override
																		public void onResultSuccess(Result result) {
																			// Appends the next page; on failure a toast shows
																			// the result and pageNum is left unchanged.
																			if (result.isSuccess()) {
																				recordList.addAll(JsonUtils
																						.getListMapStr(result.getData()));
																				adapter.notifyDataSetChanged();
																				pageNum++;
																			} else {
																				PrintUtils.ToastMakeText(result);
																			}
																			// The footer is hidden after every response, success
																			// or failure, when one was passed in.
																			if (footerView != null)
																				footerView.setVisibility(View.GONE);
																		}
																	});
														}
													};

	@Override
	protected void onResume() {
		super.onResume();
		// Hidden first so a notice from an earlier failure does not stay up while the new load
		// runs.
		noticeView.setVisibility(View.GONE);
		pageNum = 0;
		initData();
	}

}
