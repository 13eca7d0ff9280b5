/*
 * Checks which screen the start screen opens. On the first run it opens the guide and stays open
 * itself. After that it opens the login screen while nobody is logged in, and the home screen once
 * loggedIn has run. The guide's start button opens the login screen.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cloud.specialse.activity.AppStartActivity;
import com.cloud.specialse.activity.GuideActivity;

import org.junit.Test;

public class StartTest extends AppCase {

	@Test
	public void firstStartOpensGuideThenLoginOrHome() throws Exception {
		assertFalse(open(AppStartActivity.class).isFinishing());
		assertEquals("GuideActivity", started(nextStarted()));
		open(AppStartActivity.class);
		assertEquals("TempLoginActivity", started(nextStarted()));
		loggedIn("13800000001", "secret1", "王专家");
		open(AppStartActivity.class);
		assertEquals("HomeActivity", started(nextStarted()));
	}

	@Test
	public void guideButtonOpensLogin() throws Exception {
		GuideActivity guide = open(GuideActivity.class);
		guide.findViewById(R.id.btn_start).performClick();
		assertEquals("TempLoginActivity", started(nextStarted()));
	}
}
