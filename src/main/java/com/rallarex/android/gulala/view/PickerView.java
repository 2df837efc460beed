package com.rallarex.android.gulala.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallarex.android.utils.DUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected one is drawn large in the middle and the others smaller
 * and fainter above and below it. Dragging moves the list; on release it settles on the item
 * nearest the middle and reports it. After setData the third item (the middle row) is selected.
 */
public class PickerView extends View {

	private List<String> dataList = new ArrayList<String>();
	private int selected;
	/** How far the list is dragged from the selected item's place, in pixels. */
	private float offset;
	private float lastY;
	private float maxTextSize;
	private float itemHeight;
	private Paint paint;
	private onSelectListener selectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = DUtils.toPx(18);
		itemHeight = DUtils.toPx(40);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#333333"));
	}

	public void setData(List<String> data) {
		dataList = data;
		// five rows shown, the list starting at the top row: the middle row is item 2
		selected = Math.min(2, data.size() - 1);
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < dataList.size(); i++) {
			float y = centerY + offset + (i - selected) * itemHeight;
			float distance = Math.abs(y - centerY);
			if (distance > centerY + itemHeight)
				continue;
			// Shrinks and fades with the distance from the middle, down to 60% size.
			float scale = Math.max(0.6f, 1 - distance / (itemHeight * 4));
			paint.setTextSize(maxTextSize * scale);
			paint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance / (itemHeight * 3))));
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(dataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by more than half an item selects the one above, and up the one below.
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && selected < dataList.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (selectListener != null && selected < dataList.size())
				selectListener.onSelect(dataList.get(selected));
			break;
		}
		return true;
	}

	public interface onSelectListener {
		public void onSelect(String text);
	}
}
