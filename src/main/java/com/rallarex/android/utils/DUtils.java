/*
 * Converts dp to pixels with the application's screen density, rounding to the nearest pixel for
 * non-negative input: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
 */
package com.rallarex.android.utils;

import com.rallarex.android.common.Application;

/**
 * 尺寸换算
 */
public class DUtils {

	public static int toPx(float dp) {
		float density = Application.getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
