package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout holding the answer views of a question page (the fields of a fill-in or essay
 * question); the page rebuilds its content with removeAllViews and addView.
 */
public class ClickableLinearLayout extends LinearLayout {

	public ClickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
