/*
 * Stands in for the gesture-lock library com.wujay.fund, which no registry serves: holds the
 * point grid, puts it into the screen's container, and clears the drawn line after a delay.
 */
package com.wujay.fund.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GestureContentView extends FrameLayout {

	private final GestureDrawline gestureDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void clearDrawlineState(long delayTime) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				gestureDrawline.clear();
			}
		}, delayTime);
	}
}
