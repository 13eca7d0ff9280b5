/*
 * Robolectric tests for three list adapters, each test running against an Activity built fresh for
 * its own test instance. rows() supplies three species rows. show() sets a list as the content
 * view and idles the main looper, so the adapter's cells are laid out before children are read.
 * The grid test checks highlighting by name and that a recycled cell loses it. The review test
 * checks that recycling a filled row for an empty bean leaves no old text. The list test checks
 * that exactly one row carries the selection marker.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.adapter.ReviewAdapter;
import com.cloud.specialse.adapter.SpecialGvAdapter;
import com.cloud.specialse.adapter.SpecialLvAdapter;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdaptersTest extends AppCase {
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	static ArrayList<SpeciesVO> rows() {
		ArrayList<SpeciesVO> list = new ArrayList<SpeciesVO>();
		for (String n : new String[] { "水稻", "小麦", "玉米" }) {
			SpeciesVO v = new SpeciesVO();
			v.setName(n);
			list.add(v);
		}
		return list;
	}

	void show(AbsListView v) {
		a.setContentView(v);
		// Idling runs the pending layout, so the list has created its child views before
		// getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int color(int res) {
		return a.getResources().getColor(res);
	}

	@Test
	public void gridHighlightsChosenNames() {
		GridView grid = new GridView(a);
		SpecialGvAdapter gv = new SpecialGvAdapter(a);
		gv.setData(rows());
		gv.setColorList(new ArrayList<String>(Arrays.asList("小麦")));
		grid.setAdapter(gv);
		show(grid);
		TextView chosen = (TextView) grid.getChildAt(1);
		assertEquals("小麦", chosen.getText().toString());
		assertEquals(color(R.color.white), chosen.getCurrentTextColor());
		int plain = color(R.color.put_question_type_text_color);
		assertEquals(plain, ((TextView) grid.getChildAt(0)).getCurrentTextColor());
		// With no chosen names, the old highlighted cell is passed back as convertView. The
		// adapter must then reset the text color rather than keep the white one.
		gv.setColorList(new ArrayList<String>());
		// the highlighted cell recycled for the same row once nothing is chosen
		assertEquals(plain, ((TextView) gv.getView(1, chosen, grid)).getCurrentTextColor());
	}

	@Test
	public void reviewRowRecycledForEmptyEntryKeepsNoOldText() {
		AgreeOrQueryQuestionBean full = new AgreeOrQueryQuestionBean();
		full.setFrameTitle("问题");
		full.setCreateTime("今天");
		full.setExpertContent("回答");
		full.setNegativeNum("2");
		ListView list = new ListView(a);
		ReviewAdapter r = new ReviewAdapter(a, new ArrayList<AgreeOrQueryQuestionBean>(
				Arrays.asList(full, new AgreeOrQueryQuestionBean())));
		View row = r.getView(0, null, list);
		assertEquals("有2位专家提出了意见", ((TextView) row.findViewById(R.id.secondOpinion)).getText().toString());
		// Reuses the first row's view for an entry with no fields set. The loop below expects
		// every text view to be empty, which fails if the adapter leaves the old text when a field
		// is null.
		r.getView(1, row, list);
		for (int id : new int[] { R.id.framer_content, R.id.time, R.id.expert_content, R.id.secondOpinion })
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
	}

	@Test
	public void listKeepsOneSelectedRow() {
		ListView list = new ListView(a);
		SpecialLvAdapter lv = new SpecialLvAdapter(a);
		lv.setData(rows());
		list.setAdapter(lv);
		show(list);
		assertSelected(list, 0);
		// Moves the marker straight to row 2 using the passed view; row 0 must lose it at the same
		// time.
		lv.selectedItem(2, list.getChildAt(2), list);
		assertSelected(list, 2);
		// Clearing goes back to the first row; the idle lets the list redraw its children before
		// they are checked.
		lv.clearSelectedItem();
		shadowOf(Looper.getMainLooper()).idle();
		assertSelected(list, 0);
	}

	/**
	 * For each of the three rows, only the chosen one shows the marker view with a white text
	 * background. The others hide the marker (GONE) and use spe_color_09.
	 */
	void assertSelected(ListView list, int row) {
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View v = list.getChildAt(i);
			assertEquals(i == row ? View.VISIBLE : View.GONE, v.findViewById(R.id.v_item_put_question).getVisibility());
			assertEquals(color(i == row ? R.color.white : R.color.spe_color_09),
					((ColorDrawable) v.findViewById(R.id.tv_item_put_question).getBackground()).getColor());
		}
	}
}
