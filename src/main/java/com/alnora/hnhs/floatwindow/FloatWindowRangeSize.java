/*
 * Inflates the floatwindowsize layout into itself and publishes the declared width and height of
 * big_window_layout through static fields; each construction overwrites them.
 */
package com.alnora.hnhs.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.hnhs.R;

/**
 * 浮动窗的尺寸
 */

public class FloatWindowRangeSize extends LinearLayout {
	/**
	 * 记录悬浮窗布局的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录悬浮窗布局的高度
	 */
	public static int viewHeight;

	public FloatWindowRangeSize(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
		View view = findViewById(R.id.big_window_layout);
		// These are layout-param values, not measured sizes, so match_parent or wrap_content come
		// through as their negative constants.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

}
