/*
 * Wraps an AlertDialog with a custom layout: a message shown as HTML, a positive button and an
 * optional negative button. The dialog appears as soon as it is constructed and cannot be
 * cancelled by the back key or outside touches. It closes only through dismiss, which button
 * listeners must call themselves.
 */
package com.allanor.nettrmp.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;

public class MyAlertDialog {

	Context context;

	Button positiveButton;

	Button negativeButton;

	TextView messageView;

	LinearLayout buttonLayout;

	AlertDialog ad;

	public MyAlertDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show comes before setContentView so that the custom layout replaces the content the
		// dialog builds when it is first shown.
		ad.show();
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);

		Window window = ad.getWindow();
		window.setContentView(R.layout.view_logoutalertdialog);
		messageView = (TextView) window.findViewById(R.id.message);
		buttonLayout = (LinearLayout) window.findViewById(R.id.dialog_button_layout);
		positiveButton = (Button) window.findViewById(R.id.positiveButton);
		negativeButton = (Button) window.findViewById(R.id.negativeButton);

		// Stays hidden until setNegativeButton makes it visible.
		negativeButton.setVisibility(View.GONE);
	}

	public void setMessage(String text) {
		 messageView.setText(Html.fromHtml(text));
	}

	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		positiveButton.setText(text);
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(text);
		negativeButton.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

}
