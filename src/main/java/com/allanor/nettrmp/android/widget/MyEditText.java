/*
 * Combines a fill-in text field with a status icon, and forwards text reads, writes and watchers
 * to the inner EditText.
 */
package com.allanor.nettrmp.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allanor.nettrmp.android.R;

public class MyEditText extends LinearLayout {
	private Context _context;
	private EditText tiankong;
	private ImageView ivstate;

	public Editable getText() {

		return tiankong.getText();

	}

	public void setText(String str) {
		tiankong.setText(str);
	}

	public void addTextChangedListener(TextWatcher tw) {

		tiankong.addTextChangedListener(tw);

	}

	// 设置图标状态
	public void setResult(int state) {
		// State 1 shows the right icon; any other value, including 0, shows the wrong icon, and
		// both cases make the icon visible.
		if (state == 1) {
			ivstate.setVisibility(VISIBLE);
			ivstate.setImageResource(R.drawable.right);
		} else {

			ivstate.setVisibility(VISIBLE);
			ivstate.setImageResource(R.drawable.wrong);

		}
	}

	public MyEditText(Context context) {
		super(context);
		_context = context;
		initView();
	}

	/**
	 * Inflating with this as the root attaches the layout's views to this LinearLayout, so the
	 * lookups below find them.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_fill, this);
		ivstate = (ImageView) view.findViewById(R.id.ivstate);
		tiankong = (EditText) view.findViewById(R.id.tiankong);

	}
}
