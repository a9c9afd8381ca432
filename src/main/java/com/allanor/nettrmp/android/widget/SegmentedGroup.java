package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Row of radio buttons used as a segmented switch (scope choice on the course and bank centres);
 * behaves as a RadioGroup, its look comes from the layout.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
