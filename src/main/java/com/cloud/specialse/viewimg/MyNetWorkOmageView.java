/*
 * An ImageView with only the XML constructor, so it can be declared in layouts; images are set on
 * it from outside.
 */
package com.cloud.specialse.viewimg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片(头像)的ImageView，图片由ImageLoader加载
 */
public class MyNetWorkOmageView extends ImageView {

	public MyNetWorkOmageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
