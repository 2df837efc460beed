/*
 * Lets the user pick a province, city and district in three taps and returns the choice to the
 * calling activity. onCreate parses the cached JSON area list into areaList once, and the list
 * view then shows a filtered subset held in dataList. Each level is found by matching parentId
 * against the areaId tapped at the level above, and index tracks which level is showing. The third
 * tap packs the three ids and the joined names into a result Intent and finishes.
 */
package com.rallarex.android.gulala.controller.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.common.Application;
import com.rallarex.android.gulala.R;
import com.rallarex.android.utils.PrintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>地址选择</h1>
 */
public class SelectAddressActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	private ListView			listview;
	@ViewInject(id = R.id.titleName)
	private TextView			titleTv;

	/**
	 * Names kept from earlier taps; the title and the final address string are built from them.
	 */
	private String				province;
	private String				city;
	private String				district;

	private String				cityId;
	private String				provinceId;
	private String				districtId;

	/**
	 * Every parsed area record in one flat list, each map holding areaId, areaName and parentId;
	 * filled once in setData and not changed afterwards.
	 */
	private List<Map<String, String>> areaList;
	/**
	 * The records the list currently shows; the adapter reads this field, so any change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> dataList;

	/**
	 * Level shown: 1 for provinces, 2 for cities, 3 for districts. It only increases, bumped by
	 * showAllCity and showAllDistrict.
	 */
	private int					index	= 1;
	private AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener() {

														@Override
														public void onItemClick(AdapterView<?> parent,
																View view, int position, long id) {
															// position indexes dataList, the same list the
															// adapter draws from, so the tapped row and the
															// record match.
															String areaId = dataList.get(position).get(
																	"areaId");
															if (1 == index) {// 省级别
																provinceId = areaId;
																province = dataList.get(position).get("areaName");
																showAllCity(areaId);
															} else if (2 == index) {
																cityId = areaId;
																city = dataList.get(position).get("areaName");
																showAllDistrict(areaId);
															} else {
																districtId = areaId;
																district = dataList.get(position).get("areaName");

																Intent intent = new Intent();
																intent.putExtra("provinceId", provinceId);
																intent.putExtra("cityId", cityId);
																intent.putExtra("districtId", districtId);
																// Names are joined with no separator, so the address
																// is the province, city and district names back to
																// back.
																intent.putExtra("address", province + city
																		+ district);
																mActivity.setResult(RESULT_OK, intent);
																finish();
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);

		// Both lists must exist before setData fills areaList and before the adapter is asked for
		// its count.
		areaList = new ArrayList<>();
		dataList = new ArrayList<>();
		setData(Application.get("AREA_LIST"));

		// adapter is a field initializer, so it is already built here even though it is declared
		// further down.
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);

		showAllProvince();
	}

	/**
	 * <h1>显示省</h1>
	 */
	private void showAllProvince() {
		// Top-level records are those whose parentId is the string "1". This method does not clear
		// dataList and relies on it being empty after onCreate.
		for (Map<String, String> data : areaList) {
			String parentId = data.get("parentId");
			if ("1".equals(parentId)) {
				dataList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * <h1>显示市</h1>
	 * 
	 * @param areaId
	 */
	private void showAllCity(String areaId) {
		dataList.clear();
		for (Map<String, String> data : areaList) {
			String parentId = data.get("parentId");
			// Example: tapping a province whose areaId is "10" keeps exactly the records with
			// parentId "10". areaId is the receiver, so a record lacking parentId simply fails to
			// match.
			if (areaId.equals(parentId)) {
				dataList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(province);
		// Moves to level 2 so the listener treats the next tap as a city.
		index++;
	}

	/**
	 * <h1>显示地区</h1>
	 * 
	 * @param areaId
	 */
	private void showAllDistrict(String areaId) {
		dataList.clear();
		for (Map<String, String> data : areaList) {
			String parentId = data.get("parentId");
			if (areaId.equals(parentId)) {
				dataList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
		// After this, index is 3 and the next tap ends the selection.
		titleTv.setText(province + city);
		index++;
	}

	/**
	 * <h1>保存地址解析</h1>
	 * 
	 * @param data
	 *            json
	 */
	private void setData(String data) {
		PrintUtils.log("=====保存的信息>>>>" + data);
		try {
			// The string is expected to be a JSON array of objects; getString throws JSONException
			// if a key is missing, which stops parsing there, keeps the entries already added and
			// prints the trace.
			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> map = new HashMap<>();
				map.put("areaId", object.getString("areaId"));
				map.put("areaName", object.getString("areaName"));
				map.put("parentId", object.getString("parentId"));
				areaList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private BaseAdapter	adapter	= new BaseAdapter() {

									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										ViewHodler viewHodler;
										if (convertView == null) {
											convertView = mInflater.inflate(R.layout.item_district, null);
											viewHodler = new ViewHodler(convertView);
											convertView.setTag(viewHodler);
										} else {
											viewHodler = (ViewHodler) convertView.getTag();
										}
										Map<String, String> data = dataList.get(position);
										viewHodler.nameTv.setText(data.get("areaName"));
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
										return dataList.size();
									}

									class ViewHodler {
										TextView	nameTv;

										public ViewHodler(View convertView) {
											nameTv = (TextView) convertView.findViewById(R.id.name);
										}
									}
								};
}
