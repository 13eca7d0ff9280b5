/*
 * Binds a list of AgreeOrQueryQuestionBean records to rows inflated from
 * item_agree_query_question, showing the creation time, frame title, expert content and a sentence
 * built from the negative count. setData swaps the backing list and invalidates attached views,
 * and getCount reports zero while the list is null. getView reuses rows through a ViewCache holder
 * kept in each row's tag.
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
import com.cloud.specialse.utils.PubUtils;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<AgreeOrQueryQuestionBean> data;
	/**
	 * Holds the bean of the row currently being bound; each getView call overwrites it, so it
	 * means something only during that call.
	 */
	private AgreeOrQueryQuestionBean temp;

	public ReviewAdapter(Context context, ArrayList<AgreeOrQueryQuestionBean> data) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference rather than a copy; passing null leaves an empty list,
	 * because getCount then returns 0.
	 */
	public void setData(ArrayList<AgreeOrQueryQuestionBean> data) {
		this.data = data;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// A new row is inflated and its four TextViews are looked up once, then the holder is
		// stored as the tag so recycled rows skip findViewById.
		if (convertView == null) {
			viewCache = new ViewCache();

			// With no parent passed, the inflater does not apply the layout root's parameters
			// against a parent.
			convertView = inflater.inflate(R.layout.item_agree_query_question, null);

			viewCache.framerContent = (TextView) convertView.findViewById(R.id.framer_content);
			viewCache.time = (TextView) convertView.findViewById(R.id.time);
			viewCache.expertContent = (TextView) convertView.findViewById(R.id.expert_content);
			viewCache.secondOpinion = (TextView) convertView.findViewById(R.id.secondOpinion);

			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// An empty value clears its field, so a recycled row keeps no text of its last entry.
		temp = data.get(position);
		if (PubUtils.isNotEmptyString(temp.getCreateTime())) {
			viewCache.time.setText(temp.getCreateTime());
		} else {
			viewCache.time.setText("");
		}
		if (PubUtils.isNotEmptyString(temp.getFrameTitle())) {
			viewCache.framerContent.setText(temp.getFrameTitle());
		} else {
			viewCache.framerContent.setText("");
		}
		if (PubUtils.isNotEmptyString(temp.getExpertContent())) {
			viewCache.expertContent.setText(temp.getExpertContent());
		} else {
			viewCache.expertContent.setText("");
		}
		// The count arrives as a string, so "3" is shown as 有3位专家提出了意见.
		if (PubUtils.isNotEmptyString(temp.getNegativeNum())) {
			viewCache.secondOpinion.setText("有" + temp.getNegativeNum() + "位专家提出了意见");
		} else {
			viewCache.secondOpinion.setText("");
		}
		return convertView;
	}

	/**
	 * Row holder with the four text fields of one inflated item, stored as that row's tag.
	 */
	private class ViewCache {
		TextView framerContent;
		TextView time;
		TextView expertContent;
		TextView secondOpinion;
	}
}
