/*
 * Shows the reviews of one product in a paged list and offers buy, add-to-cart and go-to-cart
 * actions. The product arrives as JSON in the "data" extra, and onCreate keeps its "id". That id
 * drives both the first comment query and every scroll-triggered load-more. The first query asks
 * for page 0 and replaces the list; load-more asks for pageNum, appends, and advances it only on
 * success. One SkuView dialog serves both buying and adding to the cart, and its callback
 * re-queries the cart so the badge count follows changes.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.util.CommonUtil;
import com.rallarex.android.gulala.view.BadgeView;
import com.rallarex.android.gulala.view.SkuView;
import com.rallarex.android.gulala.view.dialog.IdentifyDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AppraiseActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Rows shown by the adapter; replaced whole by the first query and appended to by load-more.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Next page for load-more; the first query uses page 0, so load-more starts at 1, and a failed
	 * page is asked for again on the next scroll.
	 */
	private int pageNum = 1;
	private SkuView skuDialog;
	private IdentifyDialog identifyDialog;
	@ViewInject(id = R.id.add_to_car)
	private Button addBtn;
	@ViewInject(id = R.id.badge)
	private TextView badgeTv;
	@ViewInject(id = R.id.to_car)
	private ImageButton toCarIb;
	private BadgeView badge;
	/**
	 * Only its size is read, as the badge count.
	 */
	private List<Map<String, String>> carList;
	private Map<String, String> goodData;// 从前一个界面获取的商品数据
	/**
	 * Product id taken from goodData, read later by the load-more callback as well as by onCreate.
	 */
	private String id;
	@ViewInject(id = R.id.buy)
	private Button buyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		LoadMoreListener loadMoreListener = new LoadMoreListener(listView,
				mInflater, loadMoreCallBack);
		listView.setOnScrollListener(loadMoreListener);
		skuDialog = new SkuView(mActivity);
		identifyDialog = new IdentifyDialog(mActivity);
		badge = new BadgeView(mActivity, badgeTv);
		// dataList must exist before the adapter is attached, since getCount reads its size.
		dataList = new ArrayList<Map<String, String>>();
		carList = new ArrayList<Map<String, String>>();
		adapter = new listAdapter();
		listView.setAdapter(adapter);
		goodData = JsonUtils.getMapStr(mActivity.getIntent().getStringExtra(
				"data"));
		id = goodData.get("id");
		getCommentList(id, 0);
		getCarCount();
		addBtn.setOnClickListener(clickListener);
		toCarIb.setOnClickListener(clickListener);
		buyBtn.setOnClickListener(clickListener);
		skuDialog.setOnSkuViewCallBackCallBack(skuViewCallBack);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy:
				buy();
				break;
			case R.id.add_to_car:
				// Same dialog as buying, opened with the add-to-cart label.
				skuDialog.initData(goodData, "确认加入");
				skuDialog.show();
				break;
			case R.id.to_car:
				// The cart is reached through MainActivity with a "toCar" extra rather than shown
				// here.
				Intent intent = new Intent(mActivity, MainActivity.class);
				intent.putExtra("toCar", "toCar");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取商品评论列表
	 */
	private void getCommentList(String id, int pagnum) {
		GoodsBo.queryCommentList(id, pagnum, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				// A success replaces the list rather than appending, so this suits only the first
				// page.
				if (result.isSuccess()) {
					dataList = JsonUtils.getListMapStr(result.getData());
					adapter.notifyDataSetChanged();
				} else {
					PrintUtils.ToastMakeText(result);
				}
			}
		});

	}

	/**
	 * 获取购物车商品数量
	 */
	private void getCarCount() {
		// Without a logged-in user no query runs and the badge is left as it is.
		if (Application.getLoginUser() != null) {
			GoodsBo.queryBuyCarGoods(0, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						carList = JsonUtils.getListMapStr(result.getData());
						// The badge shows the number of rows returned, e.g. three cart rows give
						// "3".
						badge.setText(String.valueOf(carList.size()));
						badge.setBadgeMargin(0, 0);
						badge.show();
					} else if (result.getRetCode().equals("20003")) {
						badge.hide();
					}
				}
			});
		}
	}

	/**
	 * Only the cart-size signal is used: each change made through the dialog re-queries the cart
	 * to refresh the badge.
	 */
	private SkuView.SkuViewCallBack skuViewCallBack = new SkuView.SkuViewCallBack() {

		@Override
		public void updateCarSize() {
			getCarCount();
		}

		@Override
		public void updateCarData(int num, String skuValue, double skuPrice) {
		}
	};

	private void buy() {
		// Trade type "1" needs a successful UserBo.determine check before the buy dialog opens,
		// and a failed check shows identifyDialog instead; any other trade type opens the dialog
		// straight away with its own label.
		if (goodData.get("tradeType").equals("1")) {
			UserBo.determine(new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						skuDialog.initData(goodData, "立刻购买");
						skuDialog.show();
					} else {
						identifyDialog.show();
					}
				}
			});
		} else {
			skuDialog.initData(goodData, "立刻加入");
			skuDialog.show();
		}
	}
	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; code needing the data reads dataList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view stores a ViewHandler in its tag so later binds skip
			// the findViewById calls.
			ViewHandler handle = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_appraise_list, null);
				handle = new ViewHandler(convertView);
				convertView.setTag(handle);
			} else {
				handle = (ViewHandler) convertView.getTag();
			}

			Map<String, String> itemData = dataList.get(position);
			// 手机号中间四位用*隐藏

			String mobile = itemData.get("mobileNo");
			// Keeps the first three characters and those from index 7 on, so "12345678901" becomes
			// "123****8901".
			if (!TextUtils.isEmpty(mobile)) {
				StringBuilder num = new StringBuilder(mobile.substring(0, 3))
						.append("****").append(
								mobile.substring(7, mobile.length()));
				handle.nameTv.setText(num.toString());

			} else {
				handle.nameTv.setText("");
			}
			handle.contentTv.setText(itemData.get("content"));
			handle.timeTv.setText(CommonUtil.getDayToString(itemData
					.get("createTime")));
			String reply = itemData.get("reply");
			// The reply block is hidden when there is no reply and shown again for recycled rows
			// that have one.
			if (TextUtils.isEmpty(reply)) {
				handle.replyRl.setVisibility(View.GONE);
			} else {
				handle.replyRl.setVisibility(View.VISIBLE);
				handle.replyTv.setText("                  " + reply);
			}
			PrintUtils.log(itemData.get("score"));
			// "score" is parsed as a whole number and shown as that many stars.
			handle.ratingbar.setRating(Integer.parseInt(itemData.get("score")));
			return convertView;
		}

		private class ViewHandler {
			TextView nameTv;
			TextView contentTv;
			TextView replyTv;
			TextView timeTv;
			RatingBar ratingbar;
			RelativeLayout replyRl;

			public ViewHandler(View view) {
				nameTv = (TextView) view.findViewById(R.id.name);
				contentTv = (TextView) view.findViewById(R.id.content);
				timeTv = (TextView) view.findViewById(R.id.time);
				replyTv = (TextView) view.findViewById(R.id.reply);
				replyRl = (RelativeLayout) view.findViewById(R.id.replyRl);
				ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
			}
		}
	}

	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {

		@Override
		public void loadMore(final View footerView) {
			// Uses the product id set in onCreate and the current pageNum.
			GoodsBo.queryCommentList(id, pageNum, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						// pageNum moves on only after a successful page.
						pageNum++;
						dataList.addAll(JsonUtils.getListMapStr(result.getData()));
						adapter.notifyDataSetChanged();
					} else {
						PrintUtils.ToastMakeText(result);
					}
					// The footer is hidden whether the page succeeded or failed.
					if(footerView!=null){
						footerView.setVisibility(View.GONE);
					}
				}
			});
		}
	};
}
