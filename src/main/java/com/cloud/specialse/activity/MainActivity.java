/*
 * Switches the bottom-bar tabs by replacing the fragment in main_content, and builds a new
 * fragment every time a tab is shown.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.cloud.specialse.R;
import com.cloud.specialse.fragment.MyQuestionFragment;
import com.cloud.specialse.fragment.MyReviewFragment;
import com.cloud.specialse.fragment.OpenOnlineFragment;
import com.cloud.specialse.fragment.PersonalDataFragment;

/**
 * Hosts the tabs of the bottom bar; "selectNum" "1" my questions, "2" my reviews, "3" personal
 * center, anything else the open-online tab. The home button returns to HomeActivity.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Each of these gets this activity as its click listener, and showTab checks or unchecks each
	 * one.
	 */
	private static final int[] TABS = { R.id.bottomHome, R.id.bottomAnswer, R.id.bottomComment, R.id.bottomMe };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TABS)
			findViewById(id).setOnClickListener(this);
		String n = getIntent().getStringExtra("selectNum");
		// A missing or unknown value passes 0, which matches no tab. The open-online fragment is
		// shown and no radio button is left checked.
		showTab("1".equals(n) ? R.id.bottomAnswer : "2".equals(n) ? R.id.bottomComment
				: "3".equals(n) ? R.id.bottomMe : 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottomHome) {
			startActivity(new Intent(this, HomeActivity.class));
			// The home button never swaps fragments; this activity closes right after starting
			// HomeActivity.
			finish();
		} else
			showTab(v.getId());
	}

	private void showTab(int id) {
		Fragment f = id == R.id.bottomAnswer ? new MyQuestionFragment()
				: id == R.id.bottomComment ? new MyReviewFragment()
				: id == R.id.bottomMe ? new PersonalDataFragment(getApplicationContext()) : new OpenOnlineFragment();
		for (int t : TABS)
			((RadioButton) findViewById(t)).setChecked(t == id);
		// replace drops the previous tab's fragment, so a tab keeps none of its state across
		// switches.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f).commit();
	}
}
