/*
 * Lists the user's delivery addresses in a swipe-to-delete list and routes to the add/edit screen.
 * AddressBo.queryDelivery loads the list into addressList. An anonymous adapter reads that field
 * on every call, so a reload simply replaces the reference and notifies the adapter. When the
 * launching intent carries the "SELECT_ADDRESS" extra, the screen also acts as a picker: rows show
 * a checkbox, and tapping it, returning from a new address, or pressing back sends a result to the
 * caller and finishes. Child screens return RESULT_OK to trigger a reload from page 1.
 */
package com.rallarex.android.gulala.controller.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.AddressBo;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.controller.goods.ConfirmOrder;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.view.BackView;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddressManagerActivity extends BaseActivity {

	@ViewInject(id=R.id.back)
	private BackView backV;
	@ViewInject(id=R.id.add_address)
	private View addAddressTv;
	@ViewInject(id=R.id.listview)
	private SwipeMenuListView listview;
	@ViewInject(id=R.id.notice)
	private View noticeView;
	
	/**
	 * Page passed to queryDelivery; incremented after each successful load and reset to 1 in
	 * onActivityResult before a reload.
	 */
	private int pageNum = 1;
	/**
	 * Shared by the adapter, deletion and the click handlers; replaced wholesale on each
	 * successful load.
	 */
	private List<Map<String, String>> addressList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		// Must exist before setAdapter, since getCount reads its size.
		addressList = new ArrayList<Map<String,String>>();
		listview.setAdapter(adapter);
		setListener();
		initData();
		addAddressTv.setOnClickListener(clickListener);
		backV.setOnClickListener(clickListener);
	}
	
	private void setListener() {
		listview.setMenuCreator(menuCreator);
		listview.setOnMenuItemClickListener(onMenuItemClickListener);
		listview.setOnSwipeListener(onSwipeListener);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// On failure the list keeps its previous contents and only the empty notice is shown.
		AddressBo.queryDelivery(pageNum, new ResultCallBack() {			
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()){
					addressList = JsonUtils.getListMapStr(result.getData());
					adapter.notifyDataSetChanged();		
					noticeView.setVisibility(View.GONE); //有数据隐藏提示
					pageNum++;
				} else {
					noticeView.setVisibility(View.VISIBLE); //无数据显示提示
				}
			}
		});
	}
	
	
	/**
	 * 删除收货地址
	 * @param position
	 */
	protected void deleteAddress(final int position) {
		// position indexes addressList as it is now, and the same index is removed once the server
		// confirms; for example, deleting row 2 of 5 leaves 4 rows, and the rows after it shift
		// up.
		String id = addressList.get(position).get("id");
		AddressBo.deleteDelivery(id, new ResultCallBack() {
			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()){
					addressList.remove(position);
					adapter.notifyDataSetChanged();
					// Shows the empty notice once the last row is gone.
					if (addressList.size() < 1)
						noticeView.setVisibility(View.VISIBLE);
				} else 
					PrintUtils.ToastMakeText(result);
			}
		});
	}
	
	/**
	 * 从新建地址返回的数据
	 * 从编辑地址返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// These codes must match the ones given to startActivityForResult in the add-click and
			// item-click handlers.
			case Constant.ADD_DELIVERY: //从新建地址返回
				pageNum = 1;
				AddressBo.queryDelivery(pageNum, new ResultCallBack() {			
					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()){
							addressList = JsonUtils.getListMapStr(result.getData());
							adapter.notifyDataSetChanged();		
							noticeView.setVisibility(View.GONE); //有数据隐藏提示
							pageNum++;
							// In picker mode the last entry of the refreshed list is returned as
							// the chosen id; with 4 rows that is index 3.
							String skip = mActivity.getIntent().getStringExtra("SELECT_ADDRESS");
							if (!TextUtils.isEmpty(skip) && skip.equals("SELECT_ADDRESS")) {
								int position = addressList.size() - 1;
								Intent intent = new Intent(mActivity, ConfirmOrder.class);
								intent.putExtra("id", addressList.get(position).get("id"));
								setResult(Activity.RESULT_OK, intent);
								mActivity.finish();
							}
						} else {
							noticeView.setVisibility(View.VISIBLE); //无数据显示提示
						}
					}
				});
				break;
			case Constant.EDIT_DELIVERY:  // 从编辑地址返回
				   // initData runs the same first-page query but without the picker step.
				   pageNum = 1;
				   initData();
				break;
			}
		}
	}
	
	
	private SwipeMenuListView.OnSwipeListener onSwipeListener = new SwipeMenuListView.OnSwipeListener() {
		
		@Override
		public void onSwipeStart(int position) {

		}
		
		@Override
		public void onSwipeEnd(int position) {
		}
		
		@Override
		public void onItemClick(int position) { //进入编辑地址页面
			// Copies the row into the extras that AddAddressActivity reads in its edit branch; the
			// region text joins the three names with no separator, and the ids come from the
			// province, city and district keys.
			Map<String, String> map = addressList.get(position);
			String id = map.get("id");
			String name = map.get("name");
			String telNo = map.get("telNo");
			String address = map.get("provinceName") + map.get("cityName") + map.get("districtName");
			String detail = map.get("address");
			String provinceId = map.get("province");
			String cityId = map.get("city");
			String districtId = map.get("district");
			Intent intent = new Intent(mActivity, AddAddressActivity.class);
			// AddAddressActivity treats any value under its "DELIVERY" key other than "1",
			// including no value, as edit mode.
			intent.putExtra("2", "DELIVERY");
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			intent.putExtra("telNo", telNo);
			intent.putExtra("address", address);
			intent.putExtra("detail", detail);
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("districtId", districtId);
			startActivityForResult(intent, Constant.EDIT_DELIVERY);
		}
	};
		
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// menuCreator adds one item, so every menu click means delete and the index is not
			// checked.
			deleteAddress(position);
			return false;
		}
		
		@Override
		public void onMenuItem(int position, SwipeMenu menu) {
			//设置侧边栏菜单的标题和背景
			menu.getMenuItem(0).setTitle("删除");
			// Item 0 is the single item that menuCreator adds.
			menu.getMenuItem(0).setBackground(new ColorDrawable(
					Color.parseColor("#ef485a")));
		}
	};
	
	// 设置侧边栏
		private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 设置滑动出侧边栏的宽度
				SwipeMenuItem openItem = new SwipeMenuItem(mActivity);
				openItem.setWidth(200);
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.WHITE);
				// Each row gets exactly this one item, which onMenuItem then titles and colors.
				menu.addMenuItem(openItem);
			}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				//确认选定地址
				String skip = mActivity.getIntent().getStringExtra("SELECT_ADDRESS");
				if (!TextUtils.isEmpty(skip) && skip.equals("SELECT_ADDRESS")) {
					Intent intent_back = new Intent(mActivity, ConfirmOrder.class);   // 将最新的收货地址addressList返回
					intent_back.putExtra("addressList", JsonUtils.toString(addressList));
					setResult(Activity.RESULT_OK, intent_back);
					mActivity.finish();
				}  else {
					finish();
				}
				break;
			case R.id.add_address:    //新建收货地址
				Intent intent = new Intent(mActivity, AddAddressActivity.class);
				// The value "1" puts AddAddressActivity in create mode.
				intent.putExtra("DELIVERY", "1");
				startActivityForResult(intent, Constant.ADD_DELIVERY);
			}
		}
	};
	
	/**
	 * Rows are identified by position only; getItem returns the index, not the map.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return addressList.size();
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
			ViewHolder vh = null;
			// Rows are inflated once and then reused; the holder stored in the tag caches the
			// child views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_address, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			
			Map<String, String> map = addressList.get(position);

			String name = map.get("name");
			String telNo = map.get("telNo");
			String address = map.get("provinceName") + map.get("cityName") + map.get("districtName");
			String detail = map.get("address");
			vh.nameTv.setText(name);
			vh.telTv.setText(telNo);
			vh.addressTv.setText(address + detail);
			String defaultFlag = map.get("defaultFlag");  // 是否为默认地址
			
			String skip = mActivity.getIntent().getStringExtra("SELECT_ADDRESS");	// 判断是否从确认地址界面跳转而来
			// Any non-null SELECT_ADDRESS extra shows the checkbox column, while taps on it only
			// act when the extra is non-empty.
			if (skip != null) {
				vh.checkboxlayout.setVisibility(View.VISIBLE);		
			} else {
				vh.checkboxlayout.setVisibility(View.GONE);
			}
			
			// A flag of "0" marks the default address: its box is checked, its layout is made
			// unclickable, and the default label is shown.
			if("0".equals(defaultFlag)){
				vh.checkbox.setChecked(true);
				vh.checkboxlayout.setClickable(false);
				vh.defaultTv.setVisibility(View.VISIBLE);
			} else {
				vh.checkbox.setChecked(false);
				vh.checkboxlayout.setClickable(true);
				vh.defaultTv.setVisibility(View.GONE);
			}
			// The tag holds the current position so the holder's listener, created once per
			// recycled row, resolves the right entry.
			vh.checkbox.setTag(position);
			return convertView;
		}
		
		class ViewHolder{
			private TextView nameTv;
			private TextView telTv;
			private TextView addressTv;
			private TextView defaultTv;
			private CheckBox checkbox;
			private View checkboxlayout;
			
			public ViewHolder(View convertView) {
				nameTv = (TextView) convertView.findViewById(R.id.name);
				telTv = (TextView) convertView.findViewById(R.id.telNo);
				addressTv = (TextView) convertView.findViewById(R.id.address);
				defaultTv = (TextView) convertView.findViewById(R.id.default_address);
				checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				checkboxlayout = convertView.findViewById(R.id.checkBox_layout);
				// The box only displays state; taps are handled by its layout.
				checkbox.setClickable(false);
				
				checkboxlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.getIntent() != null) {
							String skip = mActivity.getIntent().getStringExtra("SELECT_ADDRESS");	
							if(!TextUtils.isEmpty(skip)){   //选择收货地址并编辑默认地址
								// The exact value "SELECT_ADDRESS" returns the tapped row's id as
								// the chosen address; any other non-empty value marks that row as
								// default instead.
								if (skip.equals("SELECT_ADDRESS")) {
									int position = (Integer) checkbox.getTag();
									Intent intent = new Intent(mActivity, ConfirmOrder.class);
									intent.putExtra("id", addressList.get(position).get("id"));
									setResult(Activity.RESULT_OK, intent);
									mActivity.finish();
								} else { //只编辑默认地址
									int position = (Integer) checkbox.getTag();	
									String id = addressList.get(position).get("id");
									editDefaultAddress(id,checkbox);
								}
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * 编辑默认地址
	 */
	private void editDefaultAddress(String id, final CheckBox checkbox) {
		// id must be a decimal integer string, or parseInt throws NumberFormatException. On
		// success the box is checked at once, then page 1 is reloaded so every row's default flag
		// is redrawn. A failure leaves the view as it was.
		AddressBo.updateDefaultAddress(Integer.parseInt(id), 0, new ResultCallBack() {
					@Override
					public void onResultSuccess(Result result) {
						if (result.isSuccess()){
							checkbox.setChecked(true);
							AddressBo.queryDelivery(1, new ResultCallBack() {
								@Override
								public void onResultSuccess(Result result) {
									if (result.isSuccess()){
										addressList = JsonUtils.getListMapStr(result.getData());
										adapter.notifyDataSetChanged();										 
									}
								}
							});
						}
					}
				});
	}


	
}
