package com.rallarex.android.gulala.controller.goods.pagerAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.utils.ImgUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Goods pictures: one page per entry of views, each page a new view_detail_image_item showing the
 * "url" picture of the map at the same index in its R.id.photo ImageView. The given views only set
 * the page count, since one view cannot sit on several pages.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private List<Map<String, String>> urlList;
	private BaseActivity mActivity;

	public ViewPagerAdapter(ArrayList<View> views, List<Map<String, String>> urlList,
			BaseActivity mActivity) {
		this.views = views;
		this.urlList = urlList;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mActivity.mInflater.inflate(R.layout.view_detail_image_item, null);
		ImageView photoIv = (ImageView) view.findViewById(R.id.photo);
		ImgUtils.getUtils().displayImage(urlList.get(position).get("url"), photoIv);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
