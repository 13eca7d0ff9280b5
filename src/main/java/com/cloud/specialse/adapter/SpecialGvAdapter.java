/*
 * Fills a grid of SpeciesVO names, each drawn on a RadioButton whose text colour and background
 * show whether its name appears in colorList. init resolves two drawable ids and two colours once.
 * getView first paints each cell in the unchecked style, then switches it to the checked style
 * when a colorList entry equals the species name. setData and setColorList both invalidate the
 * grid, so replacing either list redraws every cell.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.R;

import java.util.ArrayList;

/**
 * 发布问题中，类型选择的网格布局
 * 
 */
public class SpecialGvAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * colorVain and color are drawable resource ids for the unchecked and checked backgrounds,
	 * while textColor and textColorChecked hold colour values resolved from resources in init.
	 */
	private int colorVain;
	private int color;
	private int textColorChecked;
	private int textColor;

	ArrayList<SpeciesVO> data;

	ArrayList<String> colorList = new ArrayList<String>();

	public SpecialGvAdapter(Context context) {
		init(context);
	}

	public void setColorList(ArrayList<String> colorList) {
		this.colorList = colorList;
		notifyDataSetInvalidated();
	}

	/**
	 * Returns the live list; edits made through it show only when the grid next redraws, since
	 * nothing here invalidates on such edits.
	 */
	public ArrayList<String> getColorList() {
		return colorList;
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		color = R.drawable.corner_frame_put_question_checked;
		colorVain = R.drawable.corner_frame_put_question;
		textColor = context.getResources().getColor(R.color.put_question_type_text_color);
		textColorChecked = context.getResources().getColor(R.color.white);
	}

	public void setData(ArrayList<SpeciesVO> data) {
		this.data = data;
		notifyDataSetInvalidated();

	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public SpeciesVO getItem(int position) {
		// Requires setData to have been called with a list that covers position; a null list makes
		// this call throw NullPointerException.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache = null;
		if (convertView == null) {
			viewCache = new ViewCache();

			convertView = inflater.inflate(R.layout.item_confirm_species_gv, null);

			viewCache.txt = (RadioButton) convertView.findViewById(R.id.rb_species_type);

			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		SpeciesVO temp = data.get(position);

		viewCache.txt.setText(temp.getName());
		// With the button neither focusable nor clickable, touches go to the grid cell, so the
		// grid's item click handling still fires.
		viewCache.txt.setFocusable(false);
		viewCache.txt.setClickable(false);

		// Resetting to the unchecked style first clears a checked look left on a recycled cell,
		// and it is the final style when colorList is empty and the loop never runs.
		viewCache.txt.setTextColor(textColor);
		viewCache.txt.setBackgroundResource(colorVain);
		int length = colorList.size();
		// For colorList ["A", "B"] and the name "B", index 0 leaves the cell unchecked and index 1
		// matches, sets the checked style and stops.
		for(int i =0; i< length; i++){
			if (colorList.get(i).equals(temp.getName())) {
				viewCache.txt.setTextColor(textColorChecked);
				viewCache.txt.setBackgroundResource(color);
				break;
			} else {
				viewCache.txt.setTextColor(textColor);
				viewCache.txt.setBackgroundResource(colorVain);
			}
		}

		return convertView;
	}

	private class ViewCache {
		RadioButton txt;
	}
}
