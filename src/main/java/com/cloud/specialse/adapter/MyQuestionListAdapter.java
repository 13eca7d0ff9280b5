/*
 * Shows the expert's own questions as rows of title, farmer name with converted time, and location
 * with answer count. The adapter reads straight from the list it is given, and rows are recycled
 * through a ViewCache kept in each view's tag.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.specialse.R;
import com.cloud.specialse.bean.MyQuestionBean;

import java.util.ArrayList;

import leaf.mo.utils.StringTool;

/**
 * 我的问题列表；列表为null时为空
 */
public class MyQuestionListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MyQuestionBean> data;

	public MyQuestionListAdapter(Context context, ArrayList<MyQuestionBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never called for it.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Inflates and caches the three TextViews only for a new row; recycled rows get their
		// cache back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myquestion, parent, false);
			viewCache = new ViewCache();
			viewCache.title = (TextView) convertView.findViewById(R.id.tv_myquestion_title);
			viewCache.farmer = (TextView) convertView.findViewById(R.id.tv_myquestion_farmer);
			viewCache.info = (TextView) convertView.findViewById(R.id.tv_myquestion_info);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		MyQuestionBean bean = data.get(position);
		viewCache.title.setText(bean.getTitle());
		// Two spaces separate the farmer name from the time produced by StringTool.convertTime
		// from the raw createTime.
		viewCache.farmer.setText(bean.getFarmerName() + "  " + StringTool.convertTime(bean.getCreateTime()));
		// For example, location "A" and answerNum "2" produce "A  回答 2".
		viewCache.info.setText(bean.getLocation() + "  回答 " + bean.getAnswerNum());
		return convertView;
	}

	private class ViewCache {
		TextView title;
		TextView farmer;
		TextView info;
	}
}
