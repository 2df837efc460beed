/*
 * Shows the user's favorite goods in a swipeable list and keeps that list in step with the server
 * through UserBo. onCreate wires the adapter, the one-item swipe menu, the delete handler,
 * scroll-driven paging and row taps, all of which share favoriteList and pageNum. Each onResume
 * resets pageNum and reloads the first page through initData, and later pages are appended by the
 * load-more callback. Tapping a row opens CommodityDetailActivity for that goods, and the swipe
 * menu's item removes the favorite on the server before dropping it locally.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class FavoriteActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private SwipeMenuListView listview;
	@ViewInject(id = R.id.notice)
	private View noticeView;

	/**
	 * Backing data for the adapter, created in onCreate before setAdapter. Each entry's
	 * "goodsForm" value is a JSON string that is parsed again wherever it is used. initData
	 * replaces the whole list on success, while load-more appends to it.
	 */
	private List<Map<String, String>> favoriteList;
	
	/**
	 * Index of the next page to request. It advances only after a successful load, so a failed
	 * request is retried with the same index. For example, onResume sets 0, the first load
	 * requests 0 and sets 1, and the next load-more requests 1.
	 */
	private int pageNum = 0;
	
	private com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener onSwipeListener = new SwipeMenuListView.OnSwipeListener() {

		@Override
		public void onSwipeStart(int position) {}

		@Override
		public void onSwipeEnd(int position) {}

		@Override
		public void onItemClick(int position) {
			Intent intent = new Intent(mActivity, CommodityDetailActivity.class);
			// The detail screen gets the id nested inside the entry's goodsForm JSON, and position
			// indexes favoriteList directly.
			intent.putExtra("id", JsonUtils.getMapStr(favoriteList.get(position).get("goodsForm")).get("id"));
			startActivity(intent);
		}
	};

	private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// The only menu item; its title and background are filled in later by onMenuItem, so
			// the creator sets just its size and text style.
			SwipeMenuItem openItem = new SwipeMenuItem(mActivity);
			openItem.setWidth(200);
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index is ignored because the menu has a single item, so any menu click deletes the
			// entry at that row.
			deleteFavorite(position);
			return false;
		}

		@Override
		public void onMenuItem(int position, SwipeMenu menu) {
			menu.getMenuItem(0).setTitle("删除");
			menu.getMenuItem(0).setBackground(new ColorDrawable(
					Color.parseColor("#ef485a")));
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return favoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; code that needs the data reads
			// favoriteList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses recycled rows and their cached ViewHolder, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> goodsForm = JsonUtils.getMapStr(favoriteList.get(position).get("goodsForm"));

			ImgUtils.getUtils().displayImage(goodsForm.get("picture"), viewHolder.photoIv);
			viewHolder.titleTv.setText(goodsForm.get("title"));
			viewHolder.discountTv.setText(goodsForm.get("discount") + "折");
			viewHolder.reference_priceTv.setText(goodsForm.get("marketPrice"));
			viewHolder.priceTv.setText("￥" + goodsForm.get("price"));
			viewHolder.fromTv.setText(goodsForm.get("deliveryPlace"));
			
			// A discount of "0" hides the label, and a trailing ".0" is trimmed, so "8.0" shows as
			// "8折" while "8.5" stays "8.5折".
			String discount = goodsForm.get("discount");
			if ("0".equals(discount)) {
				viewHolder.discount.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.discount.setVisibility(View.VISIBLE);
				if (discount.endsWith(".0")) {
					viewHolder.discount.setText(discount.substring(0, discount.length() - 2) + "折");
				} else {
					viewHolder.discount.setText(discount + "折");
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView reference_priceTv, saledTv, titleTv, priceTv, discountTv, fromTv,discount;
			ImageView photoIv;

			public ViewHolder(View convertView) {
				reference_priceTv = (TextView) convertView.findViewById(R.id.reference_price);
				saledTv = (TextView) convertView.findViewById(R.id.beensold);
				photoIv = (ImageView) convertView.findViewById(R.id.good_photo);
				titleTv = (TextView) convertView.findViewById(R.id.good_title);
				discountTv = (TextView) convertView.findViewById(R.id.discount);
				priceTv = (TextView) convertView.findViewById(R.id.price);
				fromTv = (TextView) convertView.findViewById(R.id.formTv);
				discount = (TextView) convertView.findViewById(R.id.discount);
				
				// setFlags replaces all paint flags, so anti-aliasing is set together with the
				// strike-through on the market price.
				reference_priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
				saledTv.setVisibility(View.INVISIBLE);
			}
		}
	};

	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {
		@Override
		public void loadMore(final View footerView) {
			// Requests the current pageNum and increments it only when the result succeeds.
			UserBo.queryAllFavorite(pageNum, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						favoriteList.addAll(JsonUtils.getListMapStr(result.getData()));
						adapter.notifyDataSetChanged();
						pageNum++;
					} else {
						PrintUtils.ToastMakeText(result);
					}
					// The footer is hidden whether or not the page loaded, ending this load-more
					// round.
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
		setContentView(R.layout.activity_favorite);
		// Must exist before setAdapter, since getCount reads its size.
		favoriteList = new ArrayList<Map<String,String>>();
		listview.setAdapter(adapter);
		listview.setMenuCreator(menuCreator);
		listview.setOnMenuItemClickListener(onMenuItemClickListener);
		
		// Installed as the scroll listener; it drives loadMoreCallBack and hands it the footer
		// view to hide.
		LoadMoreListener loadMoreListener = new LoadMoreListener(listview,
				mInflater, loadMoreCallBack);
		listview.setOnScrollListener(loadMoreListener);
		listview.setOnSwipeListener(onSwipeListener);
	}

	private void initData() {
		// The notice is hidden up front and shown again only when the request fails.
		noticeView.setVisibility(View.GONE);
		favoriteList.clear();
		UserBo.queryAllFavorite(pageNum, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Replaces the list object; the adapter reads the field on every call, so it
					// sees the new list, and later pages append to it.
					favoriteList = JsonUtils.getListMapStr(result.getData());
					pageNum++;
				} else {
					// On failure the list stays cleared and the notice is shown. A successful but
					// empty page leaves the notice hidden.
					noticeView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// Every return to this screen starts paging again from the first page.
		pageNum = 0;
		initData();
	}
	
	protected void deleteFavorite(final int position) {
		// The entry itself is removed on success, as the list may have been reloaded meanwhile.
		final Map<String, String> favorite = favoriteList.get(position);
		// Deletion is keyed by the entry's own "goodsId", not the id inside goodsForm.
		String id = favorite.get("goodsId");
		UserBo.deleteFavorite(id, new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					// Removes by object rather than index, so the captured entry is found wherever
					// it now sits.
					favoriteList.remove(favorite);
					adapter.notifyDataSetChanged();
					// The notice tracks whether any favorites remain after the removal.
					if (favoriteList.size() < 1) {
						noticeView.setVisibility(View.VISIBLE);					
					} else {
						noticeView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
