/*
 * Robolectric tests of the home screen and the screens it leads to, run against the StubBackend
 * with an expert logged in through the AppCase helpers. Before each test, already-started services
 * are cleared, so getNextStartedService sees only what the test itself triggers. After each test,
 * the static Update fields are put back, because one test switches the update prompt off and
 * another relies on it being on. Tests drive the UI with clicks and key events, then idle the main
 * looper until background replies land. Where the backend offers no reader, its state is read
 * through reflection.
 */
package com.cloud.specialse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cloud.app.servers.UserPreferences;
import com.cloud.specialse.activity.AlertActivity;
import com.cloud.specialse.activity.HomeActivity;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.activity.SettingActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.service.DownloadService;
import com.cloud.specialse.utils.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppCase {

	@Before
	public void dropStartService() {
		shadowOf(app).clearStartedServices();
	}

	@After
	public void resetUpdate() {
		// These statics outlive a single test. The double-back test sets needUpVersion false, and
		// the update test depends on it being true.
		Update.needUpVersion = true;
		Update.url = "";
	}

	/**
	 * Takes the bitmap behind the home head image; the casts require the ImageView to hold a
	 * BitmapDrawable.
	 */
	private static Bitmap head(HomeActivity home) {
		return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_home_head_picture)).getDrawable()).getBitmap();
	}

	/**
	 * Index 1 of getCompoundDrawables is the top drawable. Its source resource id tells the news
	 * and no-news icons apart.
	 */
	private static int newsIcon(HomeActivity home) {
		return shadowOf(((TextView) home.findViewById(R.id.tv_home_news)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void homeGreetsShowsHeadAndNewsOpensTabsAndExitsOnDoubleBack() throws Exception {
		SignInPreferences s = loggedIn("13800000001", "secret1", "王专家");
		s.setNewMessage(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		assertEquals("尊敬的 王专家 您好", ((TextView) home.findViewById(R.id.tv_home_question_hello)).getText().toString());
		// 96 is the width expected before any upload. After the 300-pixel PNG below is uploaded, a
		// newly opened home is expected to reach 150, so the width shows which image is on screen.
		assertEquals(96, head(home).getWidth());
		assertEquals(R.drawable.top_news, newsIcon(home));
		home.findViewById(R.id.tv_home_news).performClick();
		Intent i = nextStarted();
		assertEquals("MessageCenterActivity", started(i));
		open(MessageCenterActivity.class, i);
		// After the message center has opened, resuming home is expected to switch to the no-news
		// icon.
		c.pause().resume();
		assertEquals(R.drawable.top_news_null, newsIcon(home));
		// Exactly one receiver for the new-chat action is checked, so pausing and resuming must
		// not leave a second registration.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.grow.home.chat.new")).size());

		// Turning needUpVersion off first proves that the exiting second back press sets it back
		// to true.
		Update.needUpVersion = false;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast and keeps the activity; the second, sent
		// right after, finishes it.
		home.dispatchKeyEvent(back);
		toastAfter("再按一次退出程序");
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		assertTrue(Update.needUpVersion);

		// Each bottom tab opens MainActivity with selectNum in tab order: t = 0 gives "1", and t =
		// 2 gives "3".
		int[] tabs = { R.id.bottomAnswer, R.id.bottomComment, R.id.bottomMe };
		for (int t = 0; t < 3; t++) {
			home.findViewById(tabs[t]).performClick();
			i = nextStarted();
			assertEquals("MainActivity", started(i));
			assertEquals("" + (t + 1), i.getStringExtra("selectNum"));
		}

		// A 300x300 PNG is written to the cache and uploaded with sendHead. The headImg path in
		// the reply's data object is then stored so that the next home screen loads it.
		File png = new File(app.getCacheDir(), "me.png");
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		s.setHeadImg(new JSONObject(app.getServersMsgInstance().sendHead(png.getPath())).getJSONObject("data")
				.getString("headImg"));
		final HomeActivity other = open(HomeActivity.class);
		// The head image loads in the background, so the test keeps idling until the uploaded one
		// is shown.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return head(other).getWidth() == 150;
			}
		});
	}

	/**
	 * Taps the start/stop button, then the given button in the dialog that opens. It waits until
	 * that dialog closes, which the callers' assertions treat as the end of the switch.
	 */
	private void toggle(HomeActivity home, int button) throws Exception {
		home.findViewById(R.id.btn_home_answer_start).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The stand-in keeps no Java read for these, so the one expert's fields are read directly. */
	private Object expert(String name) throws Exception {
		Field f = backend.getClass().getDeclaredField("experts");
		f.setAccessible(true);
		// Takes the first entry of the private experts list. The test using this adds a single
		// expert, so that entry is the logged-in one.
		Object x = ((List<?>) f.get(backend)).get(0);
		f = x.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(x);
	}

	@Test
	public void answeringSwitchesOnAndOffEndsWithWindowAndReportsBothOncePerDay() throws Exception {
		SignInPreferences s = loggedIn("13800000001", "secret1", "王专家");
		// 120 seconds already answered; switching on is expected to report them as online time,
		// zero the stored value and set a 3600000 ms (one-hour) window.
		s.setAnswerContinueTime(120);
		HomeActivity home = open(HomeActivity.class);
		TextView btn = home.findViewById(R.id.btn_home_answer_start);
		toggle(home, R.id.dialog_answer_go);
		assertTrue(s.getStartAnswer());
		assertTrue(btn.getText().toString().startsWith("停止接单 00:00:0"));
		assertEquals("1", ((Map<?, ?>) expert("info")).get("status"));
		assertEquals(120L, expert("online"));
		assertEquals(0, s.getAnswerContinueTime());
		assertEquals(3600000, s.getAnswerTime());

		// Backdating the start by 600000 ms makes switching off store 600 seconds, with 5 seconds
		// of slack.
		s.setStartAnswerTime(System.currentTimeMillis() - 600000);
		toggle(home, R.id.dialog_answer_off);
		assertFalse(s.getStartAnswer());
		assertEquals("开始接单", btn.getText().toString());
		assertEquals("0", ((Map<?, ?>) expert("info")).get("status"));
		assertEquals(600, s.getAnswerContinueTime(), 5);

		// Starting again on the same day leaves the backend at 120, and the stored 600 is kept, so
		// time is sent only on the day's first start.
		toggle(home, R.id.dialog_answer_go);
		assertEquals(120L, expert("online"));
		assertEquals(600, s.getAnswerContinueTime(), 5);
		// the wall clock, which idling does not move, well past the window: only the window counts
		s.setStartAnswerTime(System.currentTimeMillis() - 7200000);
		// Idling through the hour ends the window: 600 + 3600 = 4200 stored, not 600 + 7200 from
		// the backdated start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertFalse(s.getStartAnswer());
		assertEquals("开始接单", btn.getText().toString());
		assertEquals(4200, s.getAnswerContinueTime(), 5);
		// Moving the day's first start back a day makes the next start a new day's first. The
		// backend's 120 plus the 4200 then reported gives the expected 4320.
		s.setDayFirstAnswerOn(System.currentTimeMillis() - 86400000);
		toggle(home, R.id.dialog_answer_go);
		assertEquals(4320, (Long) expert("online"), 5);
	}

	@Test
	public void updatePromptOptionalOrForcedGoesToMarketOrDownloads() throws Exception {
		// One above the installed version, so the app sees a newer release.
		int next = Update.getVersionName(app) + 1;
		backend.setLatestVersion(next, "修复问题", true);
		UserPreferences p = app.getUserPreferencesInstance();
		// Preset in the preferences that home reads on open. Forcing is off at first, so the
		// must-update row stays hidden.
		p.setCurrentVersionInside("" + next);
		p.setUpdateDesc("修复问题");
		p.setForceUpdate("false");
		p.setDownloadURL("http://service.example/v1/files/app.apk");
		open(HomeActivity.class);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修复问题", ((TextView) d.findViewById(R.id.update_special_content)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.rl_special_mustupdate).getVisibility());
		// Cancelling closes the prompt. Opening home again adds no new dialog, so the latest one
		// is still the cancelled one.
		d.findViewById(R.id.update_special_cancle).performClick();
		assertFalse(d.isShowing());
		open(HomeActivity.class);
		assertSame(d, ShadowDialog.getLatestDialog());

		// With the check back on and a market package installed, the update button opens that
		// market's details page for this app instead of downloading.
		Update.needUpVersion = true;
		shadowOf(app.getPackageManager()).addPackage("com.qihoo.appstore");
		open(HomeActivity.class);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_special_update).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qihoo.appstore", i.getPackage());
		assertEquals("market://details?id=com.cloud.specialse", i.getDataString());
		assertFalse(d.isShowing());

		// With the market package removed and forcing on, back does not close the dialog. Its
		// button starts DownloadService, and the dialog stays open.
		shadowOf(app.getPackageManager()).deletePackage("com.qihoo.appstore");
		p.setForceUpdate("true");
		open(HomeActivity.class);
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_special_mustupdate).getVisibility());
		d.onBackPressed();
		d.findViewById(R.id.btn_special_mustUpdat).performClick();
		assertTrue(d.isShowing());
		i = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), i.getComponent().getClassName());
		// The service is run by hand with the intent it was started with. The test then expects an
		// installer intent for the APK, whose bytes must equal the package text served for version
		// next.
		Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
		i = nextStarted();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals("stand-in package, version " + next, new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), UTF_8));
	}

	@Test
	public void alertSettingsStoredAndObeyedByNewQuestionNotice() throws Exception {
		SignInPreferences s = loggedIn("13800000001", "secret1", "王专家");
		// Both toggles start on; one click each turns off the stored expert and system notice
		// settings.
		open(SettingActivity.class).findViewById(R.id.tv_alert).performClick();
		Intent i = nextStarted();
		AlertActivity a = open(AlertActivity.class, i);
		ToggleButton experts = a.findViewById(R.id.togBtn_expertsRespond);
		ToggleButton system = a.findViewById(R.id.togBtn_messageNotice);
		assertTrue(experts.isChecked() && system.isChecked());
		experts.performClick();
		system.performClick();
		assertFalse(s.getExpertsRespond() || s.getSystemRespond());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// With both off, a pushed question still sets the new-message flag, but no notification
		// 105 is posted.
		push(backend.addQuestion("甲", "水稻倒伏"), "水稻倒伏", System.currentTimeMillis(), 600);
		assertTrue(s.getNewMessage());
		assertNull(shadowOf(nm).getNotification(105));

		// Reopening the screen shows both toggles off, read back from the stored settings.
		a = open(AlertActivity.class, i);
		experts = a.findViewById(R.id.togBtn_expertsRespond);
		assertFalse(experts.isChecked() || ((ToggleButton) a.findViewById(R.id.togBtn_messageNotice)).isChecked());
		// Turning only the experts toggle back on is enough for the next push to post notification
		// 105 with the question text.
		experts.performClick();
		assertTrue(s.getExpertsRespond());
		push(backend.addQuestion("乙", "苹果落果"), "苹果落果", System.currentTimeMillis(), 600);
		assertEquals("苹果落果", shadowOf(nm).getNotification(105).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
