// Stand-in for the base library's loading dialog: an animation (a spinner without one) above a message.
package com.cloud.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

	private View icon;

	public CustomProgressDialog(Context context, String msg, int animRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(40, 40, 40, 40);
		if (animRes != 0) {
			icon = new ImageView(context);
			icon.setBackgroundResource(animRes);
		} else
			icon = new ProgressBar(context);
		root.addView(icon);
		TextView text = new TextView(context);
		text.setText(msg);
		root.addView(text);
		setContentView(root);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		if (icon.getBackground() instanceof AnimationDrawable)
			((AnimationDrawable) icon.getBackground()).start();
	}
}
