/*
 * Forces the view's measured size to the width and height last passed to setDimensions, whatever
 * the parent's measure specs ask for; until that call both are 0, so the view measures as 0 by 0.
 */
package com.eldero.wat.activities.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size given by setDimensions.
 */
public class CustomVideoView extends VideoView {

	/**
	 * Width in pixels reported by onMeasure; 0 until setDimensions is called.
	 */
	private int mForceWidth;
	private int mForceHeight;

	public CustomVideoView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setDimensions(int pWidth, int pHeight) {
		mForceWidth = pWidth;
		mForceHeight = pHeight;
		// Without a new layout pass the stored size would only take effect at the next unrelated
		// measure.
		requestLayout();
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// The specs are ignored entirely, so even a smaller parent gets the forced size.
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
