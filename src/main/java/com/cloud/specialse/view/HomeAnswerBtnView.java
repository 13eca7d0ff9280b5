/*
 * A button that shows the answering state. When off it is green with "开始接单"; when on it is red and
 * counts up the on time once a second from the seconds passed to setIsON. The tick Runnable and
 * showTime keep each other going through postDelayed, and every path that changes state or leaves
 * the window removes the pending tick first.
 */
package com.cloud.specialse.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * 首页接单按钮：未接单时绿色“开始接单”；接单中红色“停止接单”并显示已在线时长，每秒走一次
 */
public class HomeAnswerBtnView extends TextView {
	private static final int COLOR_OFF = Color.rgb(0x3D, 0xA3, 0x5D);
	private static final int COLOR_ON = Color.rgb(0xD9, 0x4F, 0x3D);

	/**
	 * The on time in seconds; it only moves forward through tick.
	 */
	private long seconds;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			showTime();
		}
	};

	public HomeAnswerBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// Every button starts in the off state.
		setIsON(false, 0);
	}

	/**
	 * @param seconds 已在线的秒数
	 */
	public void setIsON(boolean on, long seconds) {
		// Removes any pending tick so repeated calls never run two one-second loops at once.
		removeCallbacks(tick);
		this.seconds = seconds;
		if (on) {
			setBackgroundColor(COLOR_ON);
			showTime();
		} else {
			setBackgroundColor(COLOR_OFF);
			setText("开始接单");
		}
	}

	private void showTime() {
		// For example, seconds 3725 gives "停止接单 01:02:05"; hours are not wrapped at 24.
		setText(String.format(Locale.US, "停止接单 %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		// Each display schedules the next tick, which keeps the count running until the tick is
		// removed.
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so a detached view is no longer posted to.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
