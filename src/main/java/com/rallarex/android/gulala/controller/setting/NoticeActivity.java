/*
 * Shows a paged list of notices and opens the tapped one in NoticeDetailActivity. onCreate
 * attaches the adapter and a LoadMoreListener that calls loadMoreCallBack on scroll, then loads
 * the first page through initData. Both loaders request page pageNum from Settingbo.getNotices and
 * advance it only on success, so a failed page is requested again next time. initData replaces
 * noticeList while loadMore appends to it, and each notice is a map read by its "url", "title" and
 * "createTime" keys.
 */
package com.rallarex.android.gulala.controller.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.Settingbo;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener.LoadMoreCallBack;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private ListView listview;

	/**
	 * getCount reads this list's size, so onCreate sets it to an empty list before attaching the
	 * adapter.
	 */
	private List<Map<String, String>> noticeList;

	/**
	 * Index of the next page to request; after the first successful load it is 1, so the next
	 * scroll asks for page 1.
	 */
	private int pageNum = 0;

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position indexes noticeList directly, and the row's "url" is passed under
			// the "noticeUrl" extra that NoticeDetailActivity reads.
			String noticeUrl = noticeList.get(position).get("url");
			Intent intent = new Intent(mActivity, NoticeDetailActivity.class);
			intent.putExtra("noticeUrl", noticeUrl);
			startActivity(intent);
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		class ViewHolder {
			TextView timeTv;
			TextView titleTv;

			public ViewHolder(View convertView) {
				timeTv = (TextView) convertView.findViewById(R.id.createTime);
				titleTv = (TextView) convertView.findViewById(R.id.title);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated and its holder stored as the tag only when nothing is recycled, so
			// findViewById runs once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_notice, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> notice = noticeList.get(position);
			viewHolder.titleTv.setText(notice.get("title"));
			viewHolder.timeTv.setText(CommonUtil.getMonthToString(notice
					.get("createTime")));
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
			return noticeList.size();
		}
	};

	private LoadMoreCallBack loadMoreCallBack = new LoadMoreCallBack() {

		@Override
		public void loadMore(final View footerView) {
			Settingbo.getNotices(pageNum, new ResultCallBack() {
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						noticeList.addAll(JsonUtils
								.getListMapStr(result.getData()));
						adapter.notifyDataSetChanged();
						pageNum++;
					} else {
						PrintUtils.ToastMakeText(result);
					}
					// The footer is hidden whether or not the page loaded, so a failed request
					// does not leave it showing.
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		noticeList = new ArrayList<Map<String, String>>();
		listview.setAdapter(adapter);
		LoadMoreListener loadMoreListener = new LoadMoreListener(listview,
				mInflater, loadMoreCallBack);
		listview.setOnScrollListener(loadMoreListener);
		initData();
		listview.setOnItemClickListener(itemClickListener);
	}

	private void initData() {
		Settingbo.getNotices(pageNum, new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					noticeList = JsonUtils.getListMapStr(result.getData());
					adapter.notifyDataSetChanged();
					pageNum++;
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});
	}

}
