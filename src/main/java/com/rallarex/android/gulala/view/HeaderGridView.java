package com.rallarex.android.gulala.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with a header view across all columns above the items. The header takes the first row:
 * adapter position 0 is the header and positions 1 to numColumns - 1 are empty cells beside it, so
 * with two columns the items start at position 2. Call addHeaderView before setAdapter.
 */
public class HeaderGridView extends GridView {

	private HeaderLayout headerLayout;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headerLayout = new HeaderLayout(getContext());
		headerLayout.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headerLayout != null)
			adapter = new HeaderAdapter(adapter);
		super.setAdapter(adapter);
	}

	private int getColumns() {
		// AUTO_FIT until the first measure works out the real number.
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * Holds the header and measures it at the grid's full inner width instead of one column.
	 */
	private class HeaderLayout extends FrameLayout {

		public HeaderLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Invisible cell beside the header, as tall as the header so the next row starts below it.
	 */
	private class HeaderSpace extends View {

		public HeaderSpace(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerLayout.getMeasuredHeight());
		}
	}

	/**
	 * Puts the header row in front of the wrapped adapter's items and passes its data set
	 * notifications through.
	 */
	private class HeaderAdapter extends BaseAdapter {

		private ListAdapter adapter;

		public HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return getColumns() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < getColumns())
				return null;
			return adapter.getItem(position - getColumns());
		}

		@Override
		public long getItemId(int position) {
			if (position < getColumns())
				return -1;
			return adapter.getItemId(position - getColumns());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0)
				return headerLayout;
			if (position < getColumns())
				return new HeaderSpace(getContext());
			return adapter.getView(position - getColumns(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getColumns())
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			return adapter.getItemViewType(position - getColumns());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < getColumns())
				return false;
			return adapter.isEnabled(position - getColumns());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
