/*
 * Drives MainActivity under Robolectric and checks the personal-center tab, which is opened
 * through the "selectNum" extra once a logged-in expert's figures have loaded. One test clicks
 * each menu row in turn and matches the started screen by its class name. It then feeds results
 * back through the shadow activity to check the follow-up screen and the finish on logout. Another
 * test follows the head image from a resource icon, to a local file written by png, to an uploaded
 * file whose returned address is stored. The bitmap width shows which image the view ended up
 * with.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cloud.specialse.activity.MainActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainTabsTest extends AppCase {
	static final String ME = "13800000033", PW = "secret3";

	/**
	 * Builds a fresh MainActivity on tab "3" each time, so the head image stored in the
	 * preferences is read again.
	 */
	MainActivity center() {
		return open(MainActivity.class, new Intent().putExtra("selectNum", "3"));
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a blank PNG, 20 pixels high and of the given width, into the cache directory and
	 * returns its path. The width is the marker shows looks for: 30 for the local image below and
	 * 24 for the uploaded one.
	 */
	String png(int width) throws Exception {
		File f = new File(app.getCacheDir(), width + ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/** Waits until the view shows a bitmap of the given width. */
	void shows(final ImageView v, final int width) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
			}
		});
	}

	@Test
	public void openOnlineTabShowsItsTitle() {
		// Opened without the selectNum extra, the header carries the open-online title named in
		// the test.
		assertEquals("开启在线", text(open(MainActivity.class), R.id.headText));
	}

	@Test
	public void personalCenterShowsFiguresAndOpensEachRow() throws Exception {
		SignInPreferences p = loggedIn(ME, PW, "王专家");
		backend.addAnswer(ME, backend.addQuestion("农户", "问题"), "答");
		// The activity is rebuilt with recreate() after setup, so the figures are checked on the
		// recreated instance.
		final MainActivity m = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("selectNum", "3")).setup().recreate().get();
		// The figures load in the background, so the earned points are polled. The single answer
		// added above is expected to give 10 points and a solved count of 1.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(m, R.id.wealthCount).equals("10");
			}
		});
		assertEquals("1", text(m, R.id.solveCount));
		assertEquals("0", text(m, R.id.funsCount));
		assertEquals("王专家", text(m, R.id.menu_headText));
		// The same figures are also written back into the sign-in preferences.
		assertEquals("1", p.getResloveNum());
		assertEquals("10", p.getEarnPoint());

		// rows and to are parallel arrays: clicking rows[i] must start the screen named to[i]. The
		// started intents are kept in sent so results can be delivered for them afterwards.
		int[] rows = { R.id.menu_personalData, R.id.menu_changePassword, R.id.menu_changePassword2, R.id.menu_feedBack,
				R.id.wealthLayout, R.id.menu_help, R.id.menu_setting };
		String[] to = { "PersionDataActivity", "ChangePasswordAcitivity", "TextShareActivity", "FeedBackActivity",
				"MyWealthActivity", "HelpActivity", "SettingActivity" };
		Intent[] sent = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			m.findViewById(rows[i]).performClick();
			assertEquals(to[i], started(sent[i] = nextStarted()));
		}
		m.findViewById(R.id.menu_server).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// sent[5] is the HelpActivity intent. Returning 294 from it, the code HelpActivity sets in
		// ScreensTest, makes the center start FeedBackActivity.
		shadowOf(m).receiveResult(sent[5], 294, null);
		assertEquals("FeedBackActivity", started(nextStarted()));
		// sent[6] is the SettingActivity intent. RESULT_OK, which settings returns on logout,
		// starts TempLoginActivity and finishes the center.
		shadowOf(m).receiveResult(sent[6], Activity.RESULT_OK, null);
		assertEquals("TempLoginActivity", started(nextStarted()));
		assertTrue(m.isFinishing());
	}

	@Test
	public void headImageLocalOrRemoteAndBigPhoto() throws Exception {
		SignInPreferences p = loggedIn(ME, PW, "王专家");
		MainActivity m = center();
		m.findViewById(R.id.menu_headImg).performClick();
		// Tapping the head image opens a dialog with a large photo. With no stored image it shows
		// the icon_expert resource, and tapping the photo dismisses the dialog.
		Dialog big = ShadowDialog.getLatestDialog();
		ImageView photo = big.findViewById(R.id.iv_dialog_photo);
		assertEquals(R.drawable.icon_expert, shadowOf(photo.getDrawable()).getCreatedFromResId());
		photo.performClick();
		assertFalse(big.isShowing());

		// A local file path is stored as the head image, and a new center must show it at width
		// 30.
		p.setHeadImg(png(30));
		m = center();
		shows((ImageView) m.findViewById(R.id.menu_headImg), 30);
		m.findViewById(R.id.menu_headImg).performClick();
		final ImageView local = ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_photo);
		// The dialog's large photo is filled through Glide, so this waits for a GlideDrawable
		// rather than a bitmap width.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return local.getDrawable() instanceof GlideDrawable;
			}
		});
		// The upload reply's data.headImg holds the stored file's address. Saving it exercises the
		// remote path, which must end at width 24.
		String json = ((ServersMessage) app.getServersMsgInstance()).sendHead(png(24));
		p.setHeadImg(new JSONObject(json).getJSONObject("data").getString("headImg"));
		shows((ImageView) center().findViewById(R.id.menu_headImg), 24);
	}
}
