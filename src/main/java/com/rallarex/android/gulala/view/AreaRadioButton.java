package com.rallarex.android.gulala.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

import com.rallarex.android.gulala.R;

/**
 * Category tab of the area menus: centred text with no check mark, red text and a pale red
 * background when checked.
 */
public class AreaRadioButton extends RadioButton {

	public AreaRadioButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
		setBackgroundResource(R.drawable.bg_order_radio_underline);
		setTextColor(getResources().getColorStateList(R.drawable.radio_main_tx));
		setTextSize(14f);
	}
}
