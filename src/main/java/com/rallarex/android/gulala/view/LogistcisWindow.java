/*
 * A popup window that lists company names from a list of maps and writes the tapped name into a
 * caller-supplied TextView before dismissing. setData supplies both the list and that TextView, so
 * it must be called before a row is tapped. The anonymous adapter reads companyList on each draw,
 * and rows are recycled through a ViewHolder.
 */
package com.rallarex.android.gulala.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogistcisWindow extends PopupWindow {

	private ListView listview;
	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private View convertView;

	private List<Map<String, String>> companyList;
	private TextView companyTv;

	public LogistcisWindow(BaseActivity mActivity) {
		this.mActivity = mActivity;
		// Starts empty, so getCount returns 0 until setData supplies a list.
		companyList = new ArrayList<Map<String, String>>();
		initView();
	}

	private void initView() {

		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.view_logistics_window, null);
		listview = (ListView) convertView.findViewById(R.id.listview);
		// adapter is a field initializer, which Java runs before the constructor body, so it
		// already exists when initView is reached.
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		this.setFocusable(true);
		// 设置PopupWindow可触摸
		this.setTouchable(true);
		// 设置非PopupWindow区域可触摸
		this.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_popupwindow));
		this.setContentView(convertView);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes companyList directly, matching getView, which draws row n from
				// companyList.get(n).
				String name = companyList.get(position).get("name");
				companyTv.setText(name);
				dismiss();
			}
		});

	}

	/**
	 * Swaps in the list the adapter reads and the TextView that receives the chosen name.
	 */
	public void setData(List<Map<String, String>> companise, TextView showTv) {
		this.companyList = companise;
		this.companyTv = showTv;
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return companyList.size();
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
			ViewHolder viewHolder = null;

			// A recycled row keeps its holder in the view tag, so findViewById runs only once for
			// each inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_company, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> company = companyList.get(position);
			viewHolder.companyTv.setText(company.get("name"));

			return convertView;
		}

		class ViewHolder {
			TextView companyTv;

			public ViewHolder(View convertView) {
				companyTv = (TextView) convertView.findViewById(R.id.company_textview);
			}
		}

	};
}
