/*
 * Lists SpeciesVO names with exactly one highlighted row, whose position is kept in selectedItem
 * and starts at 0. getView draws the highlighted row with a white background and a visible left
 * marker, and every other row with spe_color_09 and the marker gone. selectedItem moves the
 * highlight in place: it restyles the previously highlighted row found through ViewTool, styles
 * the given row view, then records the new position. clearSelectedItem returns the highlight to
 * the first row and redraws.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.R;

import java.util.ArrayList;

import leaf.mo.utils.ViewTool;

/**
 * 发布问题中，类型选择的列表布局
 * 
 */
public class SpecialLvAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	ArrayList<SpeciesVO> data;

	ArrayList<String> colorList = new ArrayList<String>();

	public SpecialLvAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Deprecated
	public void setColorList(ArrayList<String> colorList) {
		this.colorList = colorList;
	}

	public void setData(ArrayList<SpeciesVO> data) {
		this.data = data;
		notifyDataSetInvalidated();

	}

	@Override
	public int getCount() {
		// A null list is shown as empty; getView is then never asked for a row.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		if (convertView == null) {
			viewCache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_confirm_special_lv, null);
			viewCache.txt = (TextView) convertView.findViewById(R.id.tv_item_put_question);
			viewCache.top = convertView.findViewById(R.id.v_item_put_top);
			viewCache.bottom = convertView.findViewById(R.id.v_item_put_bottom);
			viewCache.left = convertView.findViewById(R.id.v_item_put_question);

			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		SpeciesVO temp = data.get(position);

		viewCache.txt.setText(temp.getName());
		viewCache.txt.setFocusable(false);
		viewCache.txt.setClickable(false);

		// Because selectedItem starts at 0, the first row is highlighted before the user picks
		// anything.
		if (position == selectedItem) {

			viewCache.left.setVisibility(View.VISIBLE);
			viewCache.txt.setBackgroundResource(R.color.white);

		} else {
			viewCache.left.setVisibility(View.GONE);
			viewCache.txt.setBackgroundResource(R.color.spe_color_09);

		}

		return convertView;
	}

	/**
	 * Position of the highlighted row, read by getView and changed by selectedItem and
	 * clearSelectedItem.
	 */
	private int selectedItem = 0;

	/**
	 * 以此方法实现变色
	 */
	public void selectedItem(int position, View convertView, ListView lv) {
		// Choosing the row that is already highlighted changes nothing.
		if (selectedItem != position) {
			// The old row is restyled only when its position is within the current data; with a
			// null list getCount is 0, so no lookup happens.
			if (selectedItem > -1 && selectedItem < getCount()) {
				ViewCache tempViewCache = (ViewCache) ViewTool.listViewGetItemViewByPosition(selectedItem, lv).getTag();
				tempViewCache.left.setVisibility(View.GONE);
				tempViewCache.txt.setBackgroundResource(R.color.spe_color_09);
			}
			// convertView must be a row produced by getView, since its tag is cast to ViewCache.
			ViewCache viewCache = (ViewCache) convertView.getTag();

			viewCache.left.setVisibility(View.VISIBLE);
			viewCache.txt.setBackgroundResource(R.color.white);

			// The position is stored after restyling so later getView calls draw the same state.
			selectedItem = position;
		}

	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Resets to 0 rather than to no selection, so after the redraw the first row is highlighted
	 * again.
	 */
	public void clearSelectedItem() {
		selectedItem = 0;
		notifyDataSetInvalidated();
	}

	private class ViewCache {
		TextView txt;
		View top, bottom, left;
	}
}
