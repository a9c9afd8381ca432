/*
 * Base for fixed-size popups built from a layout resource. The constructor calls the subclass
 * hooks in order: initParam with the extra arguments, then initView on the inflated root, then
 * bindComponentEvent and initData.
 */
package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

	protected Context _context;
	protected int _width, _height;

	/**
	 * The hooks run inside the superclass constructor, before the subclass's own field
	 * initializers. A value a hook assigns to a subclass field that has an initializer is
	 * therefore overwritten afterwards.
	 */
	public BasePopupWindow(Context context, int layoutId, int w, int h, Object... obj) {
		super(context);
		_context = context;
		_width = w;
		_height = h;
		initParam(obj);
		View parent = setCustomLayout(layoutId);
		initView(parent);
		bindComponentEvent();
		initData();
	}

	protected View setCustomLayout(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupMainView = inflater.inflate(layoutId, null);

		setContentView(popupMainView);

		setWidth(_width);
		setHeight(_height);
		setOutsideTouchable(true);
		setFocusable(true);
		// Alpha 1*127+9 = 136 of 255 gives a half-transparent black behind the content.
		setBackgroundDrawable(new ColorDrawable(Color.argb(1 * 127 + 9, 0, 0, 0)));
		return popupMainView;
	}

	protected abstract void initParam(Object... obj);

	protected abstract void initView(View parent);

	protected abstract void bindComponentEvent();

	protected abstract void initData();

}
