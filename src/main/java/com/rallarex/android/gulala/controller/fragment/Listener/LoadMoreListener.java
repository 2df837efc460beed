/*
 * Adds a loading footer to a ListView and, once scrolling stops with the last row on screen, shows
 * the footer and calls LoadMoreCallBack.loadMore two seconds later; onScroll records whether the
 * bottom is reached and onScrollStateChanged acts on it when idle.
 */
package com.rallarex.android.gulala.controller.fragment.Listener;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallarex.android.gulala.R;

public class LoadMoreListener implements AbsListView.OnScrollListener{
	private boolean isMore = true;
	private View footerView;
	private LoadMoreCallBack callBack;
	private boolean isLastRow = false;
	public LoadMoreListener(ListView listView,LayoutInflater inflater, LoadMoreCallBack callBack) {
		// The whole inflated layout becomes the list footer, while only its footer_view child is
		// made visible and handed to the callback.
		View moreView = inflater.inflate(R.layout.view_footer_view, null);
		footerView = moreView.findViewById(R.id.footer_view);		
		listView.addFooterView(moreView);
		this.callBack = callBack;
	}
	
	public interface LoadMoreCallBack{
		void loadMore(View footerView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isMore is false while a load waits, so a second stop at the bottom queues no second load.
		if(isMore && isLastRow && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				isMore = false;
				footerView.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isMore = true;
						callBack.loadMore(footerView);
					}
				}, 2000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// For example, first item 10 with 5 visible of 15 total gives true.
		isLastRow = isMore && (firstVisibleItem + visibleItemCount == totalItemCount);
	}
	
	public View getFooterView() {
		return footerView;
	}

}
