/*
 * Shows one product's detail screen. It reads a product id from the launching intent and fetches
 * the product record asynchronously, then fills the texts, discount and tax rows and the image
 * pager from the returned map. Buy and add-to-cart stay disabled until that map is stored.
 * Alongside this it queries the favorite state (only when logged in) and the cart size for the
 * badge, and it asks for the cart size again whenever the SKU dialog reports a cart change.
 * Pulling up to the container's second view loads a description web page once, and a tab group
 * switches that page with a parameter list.
 */
package com.rallarex.android.gulala.controller.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.GoodsBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.controller.MainActivity;
import com.rallarex.android.gulala.controller.goods.pagerAdapter.ViewPagerAdapter;
import com.rallarex.android.gulala.controller.user.LoginActivity;
import com.rallarex.android.gulala.view.BadgeView;
import com.rallarex.android.gulala.view.MyScrollView;
import com.rallarex.android.gulala.view.ScrollViewContainer;
import com.rallarex.android.gulala.view.SkuView;
import com.rallarex.android.gulala.view.dialog.IdentifyDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商品详情
 * 
 */
public class CommodityDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.good_title)
	private TextView goodTitleTv;
	@ViewInject(id = R.id.formTv)
	private TextView formTv;

	@ViewInject(id = R.id.price)
	private TextView priceTv;
	@ViewInject(id = R.id.beensold)
	private TextView beenSoldTv;// 已售
	@ViewInject(id = R.id.discount)
	private TextView discountTv;
	@ViewInject(id = R.id.reference_price)
	private TextView referencePriceTv;

	@ViewInject(id = R.id.badge)
	private TextView badgeTv;
	/**
	 * Wraps badgeTv to show the cart item count; it is built in onCreate before initView, because
	 * getCarCount writes to it.
	 */
	private BadgeView badge;
	@ViewInject(id = R.id.bonus)
	private Button bonusBtn;
	@ViewInject(id = R.id.add_to_car)
	private Button addBtn;
	@ViewInject(id = R.id.buy)
	private Button buyBtn;
	@ViewInject(id = R.id.to_car)
	private ImageButton toCarIb;
	@ViewInject(id = R.id.collection)
	private CheckBox collectionCb;
	@ViewInject(id = R.id.comment_count)
	private TextView commentCountTv;
	@ViewInject(id = R.id.appraise)
	private LinearLayout appraiseLl;

	@ViewInject(id = R.id.bottomSv)
	private MyScrollView bottomSv;

	@ViewInject(id = R.id.contaoner)
	private ScrollViewContainer contaonerSc;

	@ViewInject(id = R.id.menu)
	private LinearLayout menu;
	@ViewInject(id = R.id.area_menu)
	private RadioGroup menuRg;

	@ViewInject(id = R.id.guarantee)
	private Button guaranteeBtn;
	@ViewInject(id = R.id.quality)
	private Button qualityBtn;
	@ViewInject(id = R.id.promise)
	private Button promiseBtn;

	@ViewInject(id = R.id.no_wifi)
	private LinearLayout noWifiLl;

	@ViewInject(id = R.id.show_menu)
	private RadioGroup showMenuRb;
	@ViewInject(id = R.id.parameters)
	private LinearLayout parametersLl;
	@ViewInject(id = R.id.webView)
	private WebView webView;
	@ViewInject(id = R.id.webViewRl)
	private RelativeLayout webViewRl;

	@ViewInject(id = R.id.showline)
	private View showline;
	@ViewInject(id = R.id.line)
	private View line;

	@ViewInject(id = R.id.viewPager)
	private ViewPager viewPager;

	// 商品详情界面图片
	private ArrayList<View> pageview;
	private ViewPagerAdapter pagerAdapter;

	@ViewInject(id = R.id.photo)
	private ImageView photoIv; // 商品图片
	@ViewInject(id = R.id.barCode)
	private TextView barCodeTv;
	@ViewInject(id = R.id.productPlace)
	private TextView productPlaceTv;
	@ViewInject(id = R.id.brand)
	private TextView brandTv;

	@ViewInject(id = R.id.taxRateLl)
	private LinearLayout taxRateLl;
	@ViewInject(id = R.id.taxRate)
	private TextView taxRateTv;

	/**
	 * Product id from the intent extra "id", read in initView; it keys the detail query, the
	 * favorite calls and the description URL.
	 */
	private String id;
	private SkuView skuDialog;
	private IdentifyDialog identifyDialog;
	/**
	 * Product record as string pairs, null until the detail query succeeds; setGoodsInfo, the SKU
	 * dialog, the review screen and buy all read it.
	 */
	private Map<String, String> data;
	/**
	 * Copied from data in setGoodsInfo; "1" marks a bonded product, which gets a tax-rate row and
	 * an identity check before buying.
	 */
	private String tradeType;
	/**
	 * Each entry is a map with a single "url" key; setPhoto appends to it and hands it to the
	 * pager adapter.
	 */
	private List<Map<String, String>> imgUrlList;
	/**
	 * Replaced by each successful cart query; its size is the number shown on the badge.
	 */
	private List<Map<String, String>> carList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_details);

		// Both dialogs are created before initView, because setListener registers the SKU callback
		// on skuDialog.
		skuDialog = new SkuView(mActivity);
		identifyDialog = new IdentifyDialog(mActivity);
		imgUrlList = new ArrayList<Map<String, String>>();
		carList = new ArrayList<Map<String, String>>();
		pageview = new ArrayList<View>();
		badge = new BadgeView(mActivity, badgeTv);

		initView();

	}

	/**
	 * Disables the action controls, reads the id, then starts the detail, favorite and cart
	 * queries before wiring listeners; the queries answer asynchronously, so their callbacks can
	 * arrive after setListener.
	 */
	private void initView() {
		// 设置btn不可点击
		buyBtn.setEnabled(false);
		addBtn.setEnabled(false);
		collectionCb.setEnabled(false);
		id = mActivity.getIntent().getStringExtra("id");
		// 在TextView上 加中间线
		referencePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 加中间横线

		setWebView();
		getGoodDetail();
		// Without a logged-in user the favorite box stays unchecked and is enabled only once
		// setGoodsInfo runs.
		if (Application.getLoginUser() != null) {
			queryIsFavorite();
		}
		getCarCount();
		setListener();
	}

	private void setListener() {
		guaranteeBtn.setOnClickListener(clickListener);
		bonusBtn.setOnClickListener(clickListener);
		qualityBtn.setOnClickListener(clickListener);
		promiseBtn.setOnClickListener(clickListener);
		addBtn.setOnClickListener(clickListener);
		toCarIb.setOnClickListener(clickListener);
		buyBtn.setOnClickListener(clickListener);
		appraiseLl.setOnClickListener(clickListener);
		collectionCb.setOnClickListener(clickListener);

		skuDialog.setOnSkuViewCallBackCallBack(skuViewCallBack);// sku 购物车个数回调

		// 展开详情界面
		contaonerSc.setOnSecondViewShowListener(new ScrollViewContainer.OnSecondViewShowListener() {

			@Override
			public void onSecondViewShow() {
				// The tab group appears every time the second view is shown, and the up-pull hint
				// hides it again.
				menuRg.setVisibility(View.VISIBLE);

				// 首次展开时才加载详情网页
				if (isFirstToSecondView) {
					// Clearing the flag before loading means later pulls reuse the page already in
					// the WebView instead of reloading it.
					isFirstToSecondView = false;
					webView.loadUrl("http://api.shop.example/goods/description.htm?id="
							+ id);
				}
			}
		});
		contaonerSc.setOnUpPullHintListener(new ScrollViewContainer.OnUpPullHintListener() {

			@Override
			public void onUpPullHintListener(int top) {
				menuRg.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		});

		// 切换详情网页与商品参数
		menuRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Child 0 of menuRg stands for the web page and child 1 for the parameters; the
				// matching button of showMenuRb is checked as well, so both groups stay in step.
				if (group.getChildAt(0).getId() == checkedId) {
					RadioButton rb = (RadioButton) showMenuRb.getChildAt(0);
					rb.setChecked(true);
					webViewRl.setVisibility(View.VISIBLE);
					parametersLl.setVisibility(View.GONE);
				} else {
					RadioButton rb = (RadioButton) showMenuRb.getChildAt(1);
					rb.setChecked(true);
					webViewRl.setVisibility(View.GONE);
					parametersLl.setVisibility(View.VISIBLE);
				}

			}
		});

		// The initial checks run after the listener is attached, so checking menuRg's first button
		// also makes the web page visible and hides the parameter list.
		RadioButton showRb = (RadioButton) showMenuRb.getChildAt(0);
		showRb.setChecked(true);
		RadioButton menuRb = (RadioButton) menuRg.getChildAt(0);
		menuRb.setChecked(true);

	}

	private boolean isFirstToSecondView = true;
	private SkuView.SkuViewCallBack skuViewCallBack = new SkuView.SkuViewCallBack() {

		@Override
		public void updateCarData(int count, String skuValue, double skuPrice) {
		}

		// 更新购物车
		@Override
		public void updateCarSize() {
			// Called by the SKU dialog after it changes the cart, so the badge count is fetched
			// again.
			getCarCount();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy:// 立即购买
				buy();
				break;
			case R.id.add_to_car:
				// Safe to read data here because addBtn is enabled only after setGoodsInfo has
				// stored it.
				skuDialog.initData(data, "确认加入");
				skuDialog.show();
				break;

			case R.id.to_car:
				Intent intent = new Intent(mActivity, MainActivity.class);
				// Opens the main screen with a "toCar" extra, which MainActivity can read to show
				// the cart.
				intent.putExtra("toCar", "toCar");
				startActivity(intent);
				break;
			case R.id.bonus:// 奖励
				toWebView("bonus");
				break;
			case R.id.collection:// 收藏
				collection();
				break;
			case R.id.appraise:// 商品评价
				Intent intent_appraise = new Intent(mActivity,
						AppraiseActivity.class);
				// The whole product map is passed as a JSON string so the review screen gets the
				// same record.
				intent_appraise.putExtra("data", JsonUtils.toString(data));
				startActivity(intent_appraise);
				break;

			case R.id.guarantee:// 正品保证
				toWebView("guarantee");
				break;
			case R.id.quality:
				toWebView("quaity");
				break;
			case R.id.promise:// 退货承诺
				toWebView("promise");
				break;
			default:
				break;
			}

		}

	};

	/**
	 * On failure the server result is toasted and buy and add-to-cart stay disabled, since
	 * setGoodsInfo is never reached.
	 */
	private void getGoodDetail() {
		GoodsBo.queryGoodDeatil(id, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					data = JsonUtils.getMapStr(result.getData());
					setGoodsInfo();

				} else {
					PrintUtils.ToastMakeText(result);
				}
			}

		});

	}

	/**
	 * Skipped when no one is logged in, so the badge keeps whatever it showed before.
	 */
	private void getCarCount() {
		if (Application.getLoginUser() != null) {
			GoodsBo.queryBuyCarGoods(0, new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						carList = JsonUtils.getListMapStr(result.getData());
						badge.setText(String.valueOf(carList.size()));
						badge.setBadgeMargin(0, 0);
						badge.show();
					} else {
						// Only this return code hides the badge; other failures leave the last
						// count showing.
						if (result.getRetCode().equals("20003")) {
							badge.hide();
						}
					}
				}
			});
		}
	}

	/**
	 * An "isFavorite" value of "1" checks the box; any other value, a missing key or a failed call
	 * leaves it unchecked, and the box is enabled in every case.
	 */
	private void queryIsFavorite() {

		GoodsBo.queryIsFavorite(id, new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> map = JsonUtils
							.getMapStr(result.getData());
					String favorite = map.get("isFavorite");
					if ("1".equals(favorite)) {
						collectionCb.setChecked(true);
					} else {
						collectionCb.setChecked(false);
					}
				} else {
					collectionCb.setChecked(false);
					PrintUtils.ToastMakeText(result);
				}
				collectionCb.setEnabled(true);
			}
		});
	}

	/**
	 * Copies the record into the views, then enables the action controls and builds the image
	 * pager; it runs on the detail query's success callback.
	 */
	private void setGoodsInfo() {
		goodTitleTv.setText(data.get("title"));
		formTv.setText(data.get("deliveryPlace"));
		referencePriceTv.setText(data.get("marketPrice"));
		priceTv.setText(data.get("price"));

		discountTv.setText(data.get("discount") + "折");
		String discount = data.get("discount");
		// A discount of "0" hides the label while keeping its space; "8.0" is trimmed to "8折" and
		// "8.5" is shown as "8.5折".
		if (discount.equals("0")) {
			discountTv.setVisibility(View.INVISIBLE);
		} else {
			discountTv.setVisibility(View.VISIBLE);
			if (discount.endsWith(".0")) {

				discountTv.setText(discount.substring(0, discount.length() - 2)
						+ "折");
			} else {
				discountTv.setText(discount + "折");
			}
		}

		beenSoldTv.setText("已售:" + data.get("salesVolume"));
		commentCountTv.setText("(" + data.get("commentCount") + ")");

		productPlaceTv.setText(data.get("productPlace"));
		barCodeTv.setText(data.get("barCode"));
		brandTv.setText(data.get("brand"));

		tradeType = data.get("tradeType");
		if ("1".equals(tradeType)) {
			taxRateLl.setVisibility(View.VISIBLE);
			String taxRate = data.get("taxRate");

			// The tax rate is parsed as a double and cut to an int, so "11.9" shows as 11%.
			taxRateTv.setText("本商品适用税率为"
					+ (int) Double.parseDouble(taxRate) + "%,"
					+ "若订单总税额 ≤50则免征");
		} else {
			taxRateLl.setVisibility(View.GONE);
			taxRateTv.setText("");
		}

		// Enabled here and not earlier, because buy and add-to-cart read data and tradeType.
		buyBtn.setEnabled(true);
		addBtn.setEnabled(true);
		collectionCb.setEnabled(true);
		setPhoto(data);
	}

	private void setWebView() {
		WebViewClient webViewClient = new MyWebViewClient();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 缓存 设置
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(webViewClient);
	}

	// 网页无法连接时显示无网络提示
	class MyWebViewClient extends WebViewClient {
		/**
		 * Only a failed host lookup swaps the WebView for the no-network layout; other errors
		 * leave the view as it is.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				webView.setVisibility(View.GONE);
				noWifiLl.setVisibility(View.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 设置商品图片
	private void setPhoto(Map<String, String> data) {
		String picture = data.get("picture");
		String picture1 = data.get("picture1");
		String picture2 = data.get("picture2");
		String picture3 = data.get("picture3");
		String picture4 = data.get("picture4");
		String picture5 = data.get("picture5");

		Map<String, String> urlMap = new HashMap<String, String>();
		// The main "picture" entry is always added, even when empty; picture1 to picture5 are
		// added only when non-empty, so a product with picture and picture2 gets two pages.
		urlMap.put("url", picture);
		imgUrlList.add(urlMap);
		if (!TextUtils.isEmpty(picture1)) {
			Map<String, String> urlMap1 = new HashMap<String, String>();
			urlMap1.put("url", picture1);
			imgUrlList.add(urlMap1);
		}
		if (!TextUtils.isEmpty(picture2)) {
			Map<String, String> urlMap1 = new HashMap<String, String>();
			urlMap1.put("url", picture2);
			imgUrlList.add(urlMap1);

		}
		if (!TextUtils.isEmpty(picture3)) {
			Map<String, String> urlMap1 = new HashMap<String, String>();
			urlMap1.put("url", picture3);
			imgUrlList.add(urlMap1);

		}
		if (!TextUtils.isEmpty(picture4)) {
			Map<String, String> urlMap1 = new HashMap<String, String>();
			urlMap1.put("url", picture4);
			imgUrlList.add(urlMap1);

		}
		if (!TextUtils.isEmpty(picture5)) {
			Map<String, String> urlMap1 = new HashMap<String, String>();
			urlMap1.put("url", picture5);
			imgUrlList.add(urlMap1);

		}

		// pageview is rebuilt with one entry per image URL, so its length matches imgUrlList when
		// both go to the adapter.
		View view = mInflater.inflate(R.layout.view_detail_image_item, null);
		pageview = new ArrayList<View>();
		for (int i = 0; i < imgUrlList.size(); i++) {
			pageview.add(view);
		}

		pagerAdapter = new ViewPagerAdapter(pageview, imgUrlList, mActivity);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * PromiseActivity gets the key under "web"; the callers pass "bonus", "guarantee", "quaity" or
	 * "promise".
	 */
	private void toWebView(String web) {
		Intent intent_web = new Intent(mActivity, PromiseActivity.class);
		intent_web.putExtra("web", web);
		startActivity(intent_web);
	}

	/**
	 * For bonded goods, the SKU dialog opens only if UserBo.determine succeeds; otherwise the
	 * identity dialog is shown. Other goods go straight to the SKU dialog; tradeType is set in
	 * setGoodsInfo before buyBtn is enabled.
	 */
	private void buy() {
		// 等于1是保税商品
		if (tradeType.equals("1")) {

			UserBo.determine(new ResultCallBack() {

				@Override
				public void onResultSuccess(Result result) {
					if (result.isSuccess()) {
						skuDialog.initData(data, "立刻购买");
						skuDialog.show();
					} else {
						identifyDialog.show();
					}
				}
			});

		} else {
			skuDialog.initData(data, "立刻加入");
			skuDialog.show();
		}
	}

	// 收藏
	private void collection() {
		if (Application.getLoginUser() != null) {
			// A CheckBox flips its own state before onClick runs, so isChecked() is the state the
			// user wants: unchecked removes the favorite, checked adds it. A failed add sets the
			// box back to unchecked, a failed delete back to checked.
			if (!collectionCb.isChecked()) {
				UserBo.deleteFavorite(id, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							collectionCb.setChecked(false);
						} else {
							collectionCb.setChecked(true);
						}
					}
				});
			} else {
				GoodsBo.addFavorite(id, new ResultCallBack() {

					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()) {
							collectionCb.setChecked(true);
						} else {
							collectionCb.setChecked(false);
						}
					}
				});
			}
		} else {
			// The click has already checked the box, so it is cleared again before sending the
			// user to log in, as no favorite was stored.
			collectionCb.setChecked(false);
			Intent intent_login = new Intent(mActivity, LoginActivity.class);
			startActivity(intent_login);
		}
	}
}
