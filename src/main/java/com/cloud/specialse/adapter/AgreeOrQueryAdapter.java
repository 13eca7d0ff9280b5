/*
 * Backs a list of questions the expert has agreed with or queried. Each row shows the farmer's
 * question, its time, the expert answer and a line stating the expert's own verdict. setData swaps
 * the whole list, and rows are built by inflating a layout once per recycled view and caching its
 * four TextViews in the view's tag.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloud.specialse.R;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;

import java.util.ArrayList;

/**
 * 我赞同的/质疑的问题列表
 */
public class AgreeOrQueryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<AgreeOrQueryQuestionBean> data;

	public AgreeOrQueryAdapter(Context context, ArrayList<AgreeOrQueryQuestionBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Replaces the list reference rather than copying it, then invalidates the list so it asks
	 * getCount and getView again for the new rows.
	 */
	public void setData(ArrayList<AgreeOrQueryQuestionBean> data) {
		this.data = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before any data arrives;
		// getItem and getView are only reached when this is above zero.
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
		// A null convertView means a new row: inflate it and keep its views in a ViewCache tag. A
		// recycled row reuses the tag, which is why every field is set below on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_agree_query_question, parent, false);
			viewCache = new ViewCache();
			viewCache.framerContent = (TextView) convertView.findViewById(R.id.framer_content);
			viewCache.time = (TextView) convertView.findViewById(R.id.time);
			viewCache.expertContent = (TextView) convertView.findViewById(R.id.expert_content);
			viewCache.secondOpinion = (TextView) convertView.findViewById(R.id.secondOpinion);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		AgreeOrQueryQuestionBean bean = data.get(position);
		viewCache.framerContent.setText(bean.getFrameTitle());
		viewCache.time.setText(bean.getCreateTime());
		viewCache.expertContent.setText("专家回答：" + bean.getExpertContent());
		// Only "1" is treated as a query; any other value, including "", shows the agree text. For
		// example, sugesst "1" with negativeNum "3" shows "我质疑了该回答，共3位专家质疑".
		if ("1".equals(bean.getSugesst()))
			viewCache.secondOpinion.setText("我质疑了该回答，共" + bean.getNegativeNum() + "位专家质疑");
		else
			viewCache.secondOpinion.setText("我赞同了该回答，共" + bean.getAffirmativeNum() + "位专家赞同");
		return convertView;
	}

	/**
	 * Holds the row's TextViews so findViewById runs once per inflated row, not once per bind.
	 */
	private class ViewCache {
		TextView framerContent;
		TextView time;
		TextView expertContent;
		TextView secondOpinion;
	}
}
