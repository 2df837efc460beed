/*
 * Shows the home screen: a list of recommended goods under a header that holds a banner carousel,
 * an area image, a category grid and four buttons that open a web page screen. onCreateView
 * creates the three backing lists, then initView builds the header, attaches the adapters and a
 * scroll listener, and sends the first goods and banner requests. GoodsBo callbacks replace or
 * extend the shared lists and notify the adapters, which read the list fields again on every call.
 * The load-more callback and pull-to-refresh share pageNum: load-more advances it after each
 * successful page, and refresh sets it back to 1.
 */
package com.rallarex.android.gulala.controller.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseFragment;
import com.rallarex.android.bombvote.ptr.PullToRefreshLayout;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.controller.goods.ActivityAreaActivity;
import com.rallarex.android.gulala.controller.goods.CategoryActivity;
import com.rallarex.android.gulala.controller.goods.CommodityDetailActivity;
import com.rallarex.android.gulala.controller.goods.PromiseActivity;
import com.rallarex.android.gulala.view.Banner.BannerView;
import com.rallarex.android.gulala.view.HomeGridView;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeFragment extends BaseFragment {
	public static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Banner entries, replaced in each banner callback and handed to bannerView together with the
	 * click listener.
	 */
	private List<Map<String, String>> infos;
	/**
	 * Goods rows behind the list. getGoodsList replaces it and loadMore appends to it. List row i
	 * shows entry i - 1 because the header takes row 0.
	 */
	private List<Map<String, String>> dataList;
	private List<Map<String, String>> gridList;
	@ViewInject(id = R.id.search)
	private ImageView searchIv;
	@ViewInject(id = R.id.listview)
	private ListView listView;
	@ViewInject(id = R.id.swiperefresh_layout)
	private PullToRefreshLayout swipeRefreshLayout;
	/**
	 * Next page for load-more. It starts at 1 because the first load and every refresh ask for
	 * page 0.
	 */
	private int pageNum = 1;
	private listAdapter adapter;
	private GridAdapter gridAdapter;
	private ImageView areaIv;
	/**
	 * Set by the area banner callback. The click handler treats an empty value as "area banner not
	 * loaded yet".
	 */
	private String areaUrl;
	private String areaId;
	private BannerView bannerView;
	private HomeGridView theme_grid;
	private Button guaranteeBtn, bonusBtn, qualityBtn, promiseBtn;

	/**
	 * LoadMoreListener calls this with its footer view. pageNum is incremented only on success, so
	 * a failed page is asked for again on the next scroll. The footer is hidden whether or not the
	 * page arrived.
	 */
	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {

		@Override
		public void loadMore(final View footerView) {
			GoodsBo.queryRecommendGoods(
					pageNum,
					new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							if (result.isSuccess()) {
								dataList.addAll(JsonUtils.getListMapStr(result
										.getData()));
								adapter.notifyDataSetChanged();
								pageNum++;
							}
							if (footerView != null)
								footerView.setVisibility(View.GONE);
						}
					});

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.search:
				Intent intent_search = new Intent(mActivity,
						CategoryActivity.class);
				startActivity(intent_search);
				break;
			case R.id.area:
				Intent intent_area = new Intent(mActivity,ActivityAreaActivity.class);
				// The bannerId extra is added only after the area banner response gave a non-empty
				// url. Before that, the activity starts without it.
				if (!TextUtils.isEmpty(areaUrl))
					intent_area.putExtra("bannerId", areaId);
				startActivity(intent_area);
				break;
			case R.id.guarantee:
				toWebView("guarantee");
				break;
			case R.id.bonus:
				toWebView("bonus");
				break;
			case R.id.quality:
				toWebView("quaity");
				break;
			case R.id.promise:
				toWebView("promise");
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lists are created before initView because each adapter's getCount reads its list as
		// soon as the adapter is set.
		View viewRoot = setContentView(inflater, R.layout.fragment_home,
				container);
		infos = new ArrayList<Map<String, String>>();
		dataList = new ArrayList<Map<String, String>>();
		gridList = new ArrayList<Map<String, String>>();
		initView();
		return viewRoot;
	}

	private void initView() {
		// initHeaderView must run before theme_grid.setAdapter and setListener, because it assigns
		// theme_grid, gridAdapter, areaIv and the header buttons, which are null until then.
		View headerView = mInflater.inflate(R.layout.headview_home_list, null);
		initHeaderView(headerView);
		listView.addHeaderView(headerView);
		LoadMoreListener loadMoreListener=new LoadMoreListener(listView, mInflater, loadMoreCallBack);
		listView.setOnScrollListener(loadMoreListener);
		adapter = new listAdapter();
		theme_grid.setAdapter(gridAdapter);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setLastUpdateTimeRelateObject(this);
		// A pull reloads page 0 and all banner data. The frame is passed on so the goods callback
		// can end the refresh indicator.
		swipeRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getGoodsList(frame);
				getBannerData();
				pageNum=1;
			}
		});
		// A null frame marks the initial load, which has no refresh indicator to finish.
		getGoodsList(null);
		getBannerData();
		setListener();

	}

	private void initHeaderView(View view) {
		gridAdapter = new GridAdapter();
		bannerView = (BannerView) view.findViewById(R.id.banner_view);
		theme_grid = (HomeGridView) view.findViewById(R.id.theme_grid);
		areaIv = (ImageView) view.findViewById(R.id.area);
		guaranteeBtn = (Button) view.findViewById(R.id.guarantee);
		bonusBtn = (Button) view.findViewById(R.id.bonus);
		qualityBtn = (Button) view.findViewById(R.id.quality);
		promiseBtn = (Button) view.findViewById(R.id.promise);
		guaranteeBtn.setOnClickListener(clickListener);
		bonusBtn.setOnClickListener(clickListener);
		qualityBtn.setOnClickListener(clickListener);
		promiseBtn.setOnClickListener(clickListener);
	}

	private void getGoodsList(final PtrFrameLayout refreshLayout) {
		// Always asks for page 0 and replaces dataList instead of appending to it. The adapter
		// sees the new list because it reads the field on every call.
		GoodsBo.queryRecommendGoods(0, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					dataList = JsonUtils.getListMapStr(result.getData());
					adapter.notifyDataSetChanged();
				}
				// refreshComplete is called even when the result failed, so the pull indicator is
				// always released.
				if(refreshLayout!=null)
				refreshLayout.refreshComplete();
			}
		});
	}

	/**
	 * Sends three independent requests with no order between them. Each callback updates only its
	 * own part of the header.
	 */
	private void getBannerData() {
		GoodsBo.queryAreaBanner(new ResultCallBack() {
			
			@Override
			public void onResultSuccess(Result result) {
				// The response is parsed into one map; its url drives the area image and the click
				// check, and its id becomes the bannerId extra.
				Map<String,String> data=JsonUtils.getMapStr(result.getData());
				areaUrl=data.get("url");
				areaId=data.get("id");
				ImgUtils.getUtils().displayImage(areaUrl, areaIv);
			}
		});
		GoodsBo.queryBanner(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				infos = JsonUtils.getListMapStr(result.getData());
				bannerView
						.setImageResources(infos, mAdCycleViewListener);
				bannerView.pushImageCycle();
			}
		});
		GoodsBo.queryCategoryConfig(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				gridList = JsonUtils.getListMapStr(result.getData());
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setListener() {
		areaIv.setOnClickListener(clickListener);
		searchIv.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position != 0) {
					Intent intent = new Intent(mActivity,
							CommodityDetailActivity.class);
					// Subtracting 1 skips the header: tapping the first goods row gives position 1
					// and reads dataList index 0.
					intent.putExtra("id", dataList.get(position - 1).get("id"));
					intent.putExtra("SELECT_ADDRESS", "SELECT_ADDRESS");
					startActivityForResult(intent, 0);
				}
			}
		});

		theme_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, CategoryActivity.class);
				// The grid has no header, so position indexes gridList directly.
				intent.putExtra("cataId", gridList.get(position).get("categryId"));
				intent.putExtra("title", gridList.get(position).get("title"));
				intent.putExtra("THEMETOCATAGORY", "THEMETOCATAGORY");
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * The key string goes to PromiseActivity as the "web" extra, and that activity picks the page
	 * from it.
	 */
	private void toWebView(String web){
		Intent intent_web = new Intent(mActivity,PromiseActivity.class);
		intent_web.putExtra("web", web);
		startActivity(intent_web);
	}
	
	/**
	 * Backs the category grid from gridList. getItem returns the position rather than the entry,
	 * so click handlers read gridList themselves.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gridList.size();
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
			ViewHandler handler;
			// Recycles rows: a new row is inflated only when none is offered, and its looked-up
			// child views ride along as the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_home_grid, null);
				handler = new ViewHandler(convertView);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}
			Map<String, String> data = gridList.get(position);
			handler.titleTv.setText(data.get("title"));
			handler.subTitleTv.setText(data.get("subTitle"));
			ImgUtils.getUtils().displayImage(data.get("picture"), handler.photoIv);
			return convertView;
		}

		private class ViewHandler {
			TextView titleTv, subTitleTv;
			ImageView photoIv;

			public ViewHandler(View convertView) {
				titleTv = (TextView) convertView.findViewById(R.id.title);
				subTitleTv = (TextView) convertView.findViewById(R.id.subtitle);
				photoIv = (ImageView) convertView.findViewById(R.id.photo);
			}
		}
	}

	private class listAdapter extends BaseAdapter {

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
			ViewHandler handler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				handler = new ViewHandler(convertView);
				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}
			Map<String, String> data = dataList.get(position);
			handler.titleTv.setText(data.get("title"));
			// setFlags replaces every paint flag with these two, giving the market price a
			// strike-through with anti-aliasing. It is reapplied on each bind because rows are
			// recycled.
			handler.reference_priceTv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			handler.reference_priceTv.setText(data.get("marketPrice"));
			handler.fromTv.setText(data.get("deliveryPlace"));
			handler.priceTv.setText(data.get("price"));
			handler.beenSoldTv.setText("已售:"+data.get("salesVolume"));
			// A discount of 10 or more hides the label; INVISIBLE keeps its space in the row.
			// Below 10, a trailing ".0" is dropped: "8.0" shows as "8折" and "8.5" as "8.5折".
			String discount=data.get("discount");
			Double discountDouble= Double.parseDouble(discount);
			if(discountDouble>10||discountDouble.doubleValue()==10){
				handler.discount.setVisibility(View.INVISIBLE);
			}else{
				handler.discount.setVisibility(View.VISIBLE);
				if(discount.endsWith(".0"))
					handler.discount.setText(discount.substring(0,discount.length()-2)+"折");
				else 
					handler.discount.setText(discount+"折");
			}
			ImgUtils.getUtils().displayImage(data.get("picture"),
					handler.goodIv);
			return convertView;
		}



		private class ViewHandler {
			TextView titleTv, beenSoldTv, fromTv, priceTv,reference_priceTv,discount;
			ImageView goodIv;
			

			public ViewHandler(View convertView) {
				titleTv = (TextView) convertView.findViewById(R.id.good_title);
				goodIv = (ImageView) convertView.findViewById(R.id.good_photo);
				fromTv = (TextView) convertView.findViewById(R.id.formTv);
				priceTv = (TextView) convertView.findViewById(R.id.price);
				beenSoldTv = (TextView) convertView.findViewById(R.id.beensold);
				reference_priceTv = (TextView) convertView.findViewById(R.id.reference_price);
				discount = (TextView) convertView.findViewById(R.id.discount);
			}
		}
	}

	/**
	 * A banner tap opens the area activity with the tapped entry's id as bannerId.
	 */
	private BannerView.ImageCycleViewListener mAdCycleViewListener = new BannerView.ImageCycleViewListener() {
		@Override
		public void onImageClick(Map<String, String> info, int position,
				View imageView) {

			Intent intent = new Intent(mActivity, ActivityAreaActivity.class);
			intent.putExtra("bannerId", info.get("id"));
			startActivity(intent);
		}
	};

}
