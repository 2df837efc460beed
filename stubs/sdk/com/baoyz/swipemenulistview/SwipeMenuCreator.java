// Stand-in for SwipeMenuListView's SwipeMenuCreator: fills a new row's swipe menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
