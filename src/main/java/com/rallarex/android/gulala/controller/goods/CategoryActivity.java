/*
 * Lists goods filtered by search text, sort type and category, with a no-data panel and paged
 * loading on scroll. The fields title, type and cateId hold the current filter. The search box,
 * the sort tabs, the price menu and the category view each change one of them and re-query with
 * the others unchanged. Each refresh through getGoodsList asks for firstPageNum and replaces the
 * list, then sets pageNum one past it; load-more asks for pageNum with the same filter, appends
 * and advances. A category picked in CategoryView supplies its own list, which is shown as is
 * without a new query.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.fragment.Listener.LoadMoreListener;
import com.rallarex.android.gulala.view.CategoryView;
import com.rallarex.android.gulala.view.SortByPriceView;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CategoryActivity extends BaseActivity {

	/**
	 * Replaced by each refresh or category pick and appended to by load-more; row positions index
	 * straight into it.
	 */
	private List<Map<String, String>> dataList;
	private listAdapter adapter;
	@ViewInject(id = R.id.listview)
	private ListView listView;
	@ViewInject(id = R.id.menu)
	private RadioGroup menuRg;
	/**
	 * Tapping it toggles the category menu, as the "right" view does.
	 */
	@ViewInject(id = R.id.alpha)
	private View alphaV;
	@ViewInject(id = R.id.alpha_price)
	private View alphaPriceV;

	@ViewInject(id = R.id.search)
	private EditText searchEd;
	@ViewInject(id = R.id.title)
	private TextView titleTv;
	@ViewInject(id = R.id.right)
	private View categoryV;
	@ViewInject(id = R.id.alpha_price)
	private View priceAlphaV;
	@ViewInject(id = R.id.priceRb)
	private RadioButton priceRb;
	@ViewInject(id = R.id.category)
	private CategoryView category;
	@ViewInject(id = R.id.sortByPrice)
	private SortByPriceView sortByPriceView;
	@ViewInject(id = R.id.noDataLl)
	private LinearLayout noDataLl;
	/**
	 * Current sort: 0 and 1 for the first two tabs, 2 for high-price sort, 3 for low-price sort;
	 * also passed to the category menu.
	 */
	private int type;
	private int pageNum = 1;// 翻页用的
	/** 第一页的页码 **/
	private int firstPageNum = 0;
	/** 标题 **/
	private String title;
	private String cateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		dataList = new ArrayList<Map<String, String>>();
		initView();
	}

	private void initView() {
		// Starts without a category, so the first query and later sorts are unfiltered unless the
		// intent supplies one.
		cateId = null;
		LoadMoreListener loadMoreListener = new LoadMoreListener(listView,
				mInflater, loadMoreCallBack);
		listView.setOnScrollListener(loadMoreListener);
		// 默认选中第一项
		((RadioButton) menuRg.getChildAt(0)).setChecked(true);
		adapter = new listAdapter();
		listView.setAdapter(adapter);
		Intent intent = mActivity.getIntent();
		if (null != intent) {
			if (!TextUtils.isEmpty(intent.getStringExtra("THEMETOCATAGORY"))) {// 从主题跳过来的，需要给cataId赋值
				cateId = mActivity.getIntent().getStringExtra("cataId");
				getGoodsList(null, 0, firstPageNum, cateId);
				// The title extra only labels the screen; the search title field stays null, so no
				// text filter applies.
				titleTv.setText(mActivity.getIntent().getStringExtra("title"));
			} else {
				// Without the extra, the first page has neither a category nor a text filter.
				getGoodsList(null, 0, firstPageNum, null);
			}
		}
		// Listeners are attached last, so checking the first tab above does not fire
		// checkedChangeListener and send a second query on top of the initial one.
		setListener();
	}

	private void setListener() {
		categoryV.setOnClickListener(clickListener);
		priceAlphaV.setOnClickListener(clickListener);
		alphaV.setOnClickListener(clickListener);
		priceRb.setOnClickListener(clickListener);
		sortByPriceView.setOnSortByPriceCallBack(sortByPriceCallBack);
		category.setOncategoryCallBack(categoryCallBack);
		menuRg.setOnCheckedChangeListener(checkedChangeListener);
		searchEd.addTextChangedListener(textWatcher);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodsList(String title, int type, final int pageNum,
			String categoryId) {
		// The pageNum parameter shadows the field and every caller passes firstPageNum; the field
		// is reset on success through CategoryActivity.this.
		GoodsBo.queryGoods(title, type, pageNum, categoryId,
				new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							noDataLl.setVisibility(View.GONE);
							// Refreshes request page 0 and replace the whole list; load-more
							// appends the pages after it.
							dataList = JsonUtils.getListMapStr(result.getData());
							CategoryActivity.this.pageNum = firstPageNum + 1;
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						} else if (result.getRetCode().equals("20003")) {
							noDataLl.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							noDataLl.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							PrintUtils.ToastMakeText(result);
						}
					}
				});

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the "right" view and the alpha overlay toggle the category menu, which receives
			// the current sort type.
			case R.id.right:
				category.showOrHideMenu(alphaV, type);
				break;
			case R.id.priceRb:
				sortByPriceView.showOrHideMenu(alphaPriceV);
				break;
			// Tapping the price overlay closes the price menu.
			case R.id.alpha_price:
				sortByPriceView.hideMenu(alphaPriceV);
				break;
			case R.id.alpha:
				category.showOrHideMenu(alphaV, type);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mActivity,
					CommodityDetailActivity.class);
			// The position indexes dataList directly, and the row's "id" goes to the detail
			// screen.
			intent.putExtra("id", dataList.get(position).get("id"));
			startActivity(intent);
		}
	};

	/**
	 * 排序
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each of the first two tabs closes the price menu, records its type and reloads from
			// the first page with the current search text and category.
			if (checkedId == group.getChildAt(0).getId()) {
				sortByPriceView.hideMenu(alphaPriceV);
				type = 0;
				getGoodsList(title, 0, firstPageNum, cateId);
			} else if (checkedId == group.getChildAt(1).getId()) {
				sortByPriceView.hideMenu(alphaPriceV);
				type = 1;
				getGoodsList(title, 1, firstPageNum, cateId);
			} else if (checkedId == group.getChildAt(2).getId()) {
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Kept in the field so later sort changes and load-more pages use the same text.
			title = s.toString();
			// Search uses the current sort type and category, as load-more does. Each keystroke
			// sends a new query.
			getGoodsList(title, type, firstPageNum, cateId);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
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
			ViewHandler handle = null;
			if (convertView == null) {
				// Rows are recycled: a new view stores a ViewHandler in its tag so later binds
				// skip the lookups.
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				handle = new ViewHandler(convertView);
				convertView.setTag(handle);
			} else {
				handle = (ViewHandler) convertView.getTag();
			}

			Map<String, String> itemData = dataList.get(position);
			// 标题
			handle.titleTv.setText(itemData.get("title"));
			// 已售
			handle.beenSoldTv.setText("已售:" + itemData.get("salesVolume"));
			// 参考价格
			handle.reference_priceTv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中间划线
			handle.reference_priceTv.setText(itemData.get("marketPrice"));

			handle.fromTv.setText(itemData.get("deliveryPlace"));
			// 折扣,当0的时候不显示
			String dis = itemData.get("discount");
			// A discount of "0" hides the label but keeps its space; "8.0" loses its ".0" and
			// shows as "8" plus the suffix, while "8.5" stays as it is.
			if (dis.equals("0")) {
				handle.discountTv.setVisibility(View.INVISIBLE);
			} else {
				handle.discountTv.setVisibility(View.VISIBLE);
				if (dis.endsWith(".0")) {
					dis = dis.substring(0, dis.length() - 2);
				}
				handle.discountTv.setText(dis + "折");
			}
			// 价格
			handle.priceTv.setText(itemData.get("price"));
			// 图片
			ImgUtils.getUtils().displayImage(itemData.get("picture"),
					handle.goodIv);
			return convertView;
		}

		private class ViewHandler {
			ImageView goodIv;
			TextView fromTv;
			TextView priceTv;
			TextView reference_priceTv;
			TextView beenSoldTv;
			TextView titleTv;
			TextView discountTv;

			public ViewHandler(View view) {
				titleTv = ((TextView) view.findViewById(R.id.good_title));
				goodIv = ((ImageView) view.findViewById(R.id.good_photo));
				fromTv = ((TextView) view.findViewById(R.id.formTv));
				priceTv = ((TextView) view.findViewById(R.id.price));
				reference_priceTv = ((TextView) view
						.findViewById(R.id.reference_price));
				beenSoldTv = ((TextView) view.findViewById(R.id.beensold));
				discountTv = (TextView) view.findViewById(R.id.discount);
			}
		}
	}

	/**
	 * 加载更多
	 */
	private LoadMoreListener.LoadMoreCallBack loadMoreCallBack = new LoadMoreListener.LoadMoreCallBack() {

		@Override
		public void loadMore(final View footerView) {
			// Reuses the current title, type and category, so appended pages follow the same
			// filter as the first.
			GoodsBo.queryGoods(title, type, pageNum, cateId,
					new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							// Only a success appends and advances pageNum; a failure is silent
							// here, unlike in getGoodsList, and the same page is requested on the
							// next scroll.
							if (result.isSuccess()) {
								pageNum++;
								dataList.addAll(JsonUtils.getListMapStr(result
										.getData()));
								adapter.notifyDataSetChanged();
							}
							// The footer is hidden after every response.
							if(footerView!=null){
								footerView.setVisibility(View.GONE);
							}
						}
					});
		}
	};
	/**
	 * 价格排序
	 */
	private SortByPriceView.SortByPriceCallBack sortByPriceCallBack = new SortByPriceView.SortByPriceCallBack() {

		@Override
		public void sortLow() {
			// Low-price sort is type 3 and high-price sort is type 2; the field is set so
			// load-more and searches keep the order.
			type = 3;
			getGoodsList(title, 3, firstPageNum, cateId);
		}

		@Override
		public void sortHigh() {
			getGoodsList(title, 2, firstPageNum, cateId);
			type = 2;
		}
	};
	/**
	 * 分类
	 */
	private CategoryView.categoryCallBack categoryCallBack = new CategoryView.categoryCallBack() {

		@Override
		public void updateList(List<Map<String, String>> categoryList,
				String categoryId, String name) {
			// Brings the list back in case an earlier query had shown the no-data panel.
			noDataLl.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			titleTv.setText(name);
			// Takes the list already fetched by the category view instead of querying again, and
			// keeps cateId for later sorts and load-more. That list has no title filter, so neither
			// have the pages after it.
			dataList = categoryList;
			cateId = categoryId;
			title = null;
			pageNum = firstPageNum + 1;

			adapter.notifyDataSetChanged();

		}

		@Override
		public void noData(String categoryId, String name) {
			// The category is kept for later sorts, searches and load-more even though nothing is
			// shown; dataList and title are left as they were.
			cateId = categoryId;
			titleTv.setText(name);
			noDataLl.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	};
}
