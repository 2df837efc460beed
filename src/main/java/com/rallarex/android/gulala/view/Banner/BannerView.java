package com.rallarex.android.gulala.view.Banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallarex.android.utils.ImgUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Image carousel: a ViewPager with one ImageView per banner entry, showing the entry's "url"
 * picture. pushImageCycle starts moving to the next picture every few seconds, back to the first
 * after the last.
 */
public class BannerView extends FrameLayout {

	private static final long CYCLE_DELAY = 3000;
	private ViewPager viewPager;
	private Handler handler = new Handler();

	private Runnable cycleRunnable = new Runnable() {

		@Override
		public void run() {
			int count = viewPager.getAdapter().getCount();
			if (count > 0)
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			handler.postDelayed(cycleRunnable, CYCLE_DELAY);
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces the pictures; a tap on one hands its entry and index to the listener.
	 */
	public void setImageResources(final List<Map<String, String>> infos,
			final ImageCycleViewListener listener) {
		final List<ImageView> imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < infos.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onImageClick(infos.get(position), position, v);
				}
			});
			ImgUtils.getUtils().displayImage(infos.get(i).get("url"), imageView);
			imageViews.add(imageView);
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = imageViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Starts the automatic cycling, restarting its timer if it already runs.
	 */
	public void pushImageCycle() {
		handler.removeCallbacks(cycleRunnable);
		handler.postDelayed(cycleRunnable, CYCLE_DELAY);
	}

	public interface ImageCycleViewListener {
		public void onImageClick(Map<String, String> info, int position, View imageView);
	}
}
