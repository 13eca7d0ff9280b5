/*
 * Robolectric tests for two screens: the share-code screen, which draws the code as a QR image and
 * shares it, and the head-image screen, which takes a picture from the gallery or the camera and
 * then asks for a crop. The Gallery shadow and the Media provider cannot be reached by the tests
 * directly, so they talk to the tests through the static fields. The shadow records in inserted
 * which file was added to the gallery. The provider answers each query with the file named by
 * path. Each photo test sets path before it delivers the result that makes the activity look the
 * image up.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.specialse.activity.TextShareActivity;
import com.cloud.specialse.activity.UpdateHeadImage;
import com.cloud.specialse.sever.ServersMessage;
import com.zbar.lib.encode.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import leaf.mo.utils.AppTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadow applies to every test in this class, so insertImage never reaches the real media
 * store and always answers IMG.
 */
@Config(shadows = ShareAndPhotoTest.Gallery.class)
public class ShareAndPhotoTest extends AppCase {
	/**
	 * The tests compare the data and stream extras of the started intents against this URI, which
	 * proves that the image came from the shadow or the provider.
	 */
	static final Uri IMG = Uri.parse("content://media/external/images/media/7");
	static String path, inserted;

	/** Adding a file to the gallery (Robolectric cannot decode from a file descriptor): keeps its path. */
	@Implements(MediaStore.Images.Media.class)
	public static class Gallery {
		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
			// Lets a test compare the added file with the file that the code under test wrote,
			// such as the QR image or the camera's temporary file.
			inserted = imagePath;
			return IMG.toString();
		}
	}

	/** The media store: a scan gives IMG, a query one row whose DATA column is path. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the method name and all arguments: every call gets a bundle holding IMG under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, IMG);
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The URI, projection, selection and order are ignored, so every lookup sees the same
			// single row; if no test has set path yet, that row's value is null.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		/**
		 * Writes are not stored: insert gives null, delete reports no rows and update reports one
		 * row, whatever the arguments are.
		 */
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 1;
		}
	}

	/**
	 * Blocks until ll_code is visible, so both share tests read the code view only after the
	 * screen has laid it out, whether a code arrived or not.
	 */
	TextShareActivity share() throws Exception {
		final TextShareActivity s = open(TextShareActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return s.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE;
			}
		});
		return s;
	}

	@Test
	public void shareCodeDrawnAsQrCodeAndShared() throws Exception {
		// The login matters here: without it, as in the next test, the code view stays empty.
		loggedIn("13800000034", "secret3", "王专家");
		// Cleared first, so that the file check below can only pass if this run wrote a QR file.
		EncodingHandler.path = null;
		TextShareActivity s = share();
		// The expected value is the data.code field of the server message's share-code reply.
		String code = new JSONObject(((ServersMessage) app.getServersMsgInstance()).getShardCode())
				.getJSONObject("data").getString("code");
		assertEquals(code, ((TextView) s.findViewById(R.id.code)).getText().toString());
		assertTrue(new File(EncodingHandler.path).length() > 0);
		Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The QR side is the display width times six sevenths, with integer division first; a
		// 480-pixel-wide display gives 480 / 7 = 68, and 68 * 6 = 408.
		assertEquals(s.getWindowManager().getDefaultDisplay().getWidth() / 7 * 6, qr.getWidth());
		// topRight is the share button: a tap must start a chooser that wraps an ACTION_SEND
		// intent.
		s.findViewById(R.id.topRight).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?code=" + code));
		// The shared image is the QR file itself: it went through insertImage, and the stream
		// extra is the URI that insertImage returned.
		assertEquals(EncodingHandler.path, inserted);
		assertEquals(IMG, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withoutCodeNothingIsShared() throws Exception {
		TextShareActivity s = share();
		// Nobody is logged in, so no code arrives and the view keeps its empty text.
		assertEquals("", ((TextView) s.findViewById(R.id.code)).getText().toString());
		s.findViewById(R.id.topRight).performClick();
		// A null result means that the tap started no chooser or other activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pickedPhotoIsCroppedAndReturned() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		// With IS_PHOTO set to false, the screen must ask for any image through
		// ACTION_GET_CONTENT.
		UpdateHeadImage u = open(UpdateHeadImage.class, new Intent().putExtra("IS_PHOTO", false));
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Set before the pick result, so a DATA lookup for the picked URI gives this path.
		path = "/sdcard/a.jpg";
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(IMG));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(IMG, crop.getData());
		// The crop reply carries no data; an OK result must still make the screen return RESULT_OK
		// and finish.
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		assertTrue(u.isFinishing());
	}

	@Test
	public void takenPhotoIsSavedThenCroppedAndNoExtrasCancel() throws Exception {
		// Without the IS_PHOTO extra, the screen finishes at once with result code 0, which is
		// RESULT_CANCELED.
		UpdateHeadImage u = open(UpdateHeadImage.class);
		assertEquals(0, shadowOf(u).getResultCode());
		assertTrue(u.isFinishing());
		// The provider is registered only now, because the first open never reaches a media
		// lookup.
		Robolectric.setupContentProvider(Media.class, "media");
		u = open(UpdateHeadImage.class, new Intent().putExtra("IS_PHOTO", true));
		Intent take = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// the camera writes where the app asked (its file, handed on as a media URI)
		FileOutputStream out = new FileOutputStream(AppTool.getDiskCacheDir(app) + "/_temp.jpg");
		// A real 40 by 30 JPEG at quality 90, so the file that the activity reads and passes on is
		// a non-empty, decodable image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The provider's DATA row points here, and the check below proves that the activity wrote
		// the picture to the path it looked up.
		File gallery = new File(app.getCacheDir(), "gallery.jpg");
		path = gallery.getPath();
		// Null data, as a camera gives when it wrote to the file the app asked for: the screen
		// must go on from its own temporary file.
		shadowOf(u).receiveResult(take, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals(IMG, crop.getData());
		// The camera file, not the gallery copy, is the one added through insertImage.
		assertEquals(AppTool.getDiskCacheDir(app) + "/_temp.jpg", inserted);
		assertTrue(gallery.length() > 0);
		// Cancelling the crop leaves result code 0, yet the screen still finishes.
		shadowOf(u).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals(0, shadowOf(u).getResultCode());
		assertTrue(u.isFinishing());
	}
}
