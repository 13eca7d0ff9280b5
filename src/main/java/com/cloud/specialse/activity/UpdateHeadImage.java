/*
 * Runs without a layout to get a picture from the camera or the gallery, then has the system crop
 * screen cut it to a 480 by 480 square saved as _temp.jpg in the disk cache directory. init picks
 * the source from the IS_PHOTO extra. onActivityResult resolves the returned image to a file path,
 * rewrites camera shots through saveCompressedImage and calls crop; the crop reply sets the
 * result. The result carries no data, only RESULT_OK or RESULT_CANCELED.
 */
package com.cloud.specialse.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;

public class UpdateHeadImage extends Activity {
	private static final int CROP_REQUEST = 2455;
	private static final int PICTRUE_REQUEST = 2454;
	private static final int PICTRUE_REQUEST_2 = 39265;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start launches the picker; after recreation the earlier request is still
		// pending, and its result arrives in onActivityResult.
		if (savedInstanceState == null) {
			init();
		}
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();

		// Without extras nothing is launched, and the activity cancels at once.
		if (bundle != null) {

			Intent intent = new Intent();

			if (bundle.getBoolean("IS_PHOTO", false)) {
				File dir = new File(AppTool.getDiskCacheDir(getApplicationContext()));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The camera writes here, and crop later writes its output to the same path,
				// replacing the raw shot.
				File f = new File(dir, "_temp.jpg");
				Uri u = Uri.fromFile(f);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

				startActivityForResult(intent, PICTRUE_REQUEST_2);
			} else {
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				this.startActivityForResult(intent, PICTRUE_REQUEST);
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == PICTRUE_REQUEST || requestCode == PICTRUE_REQUEST_2) {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = null;
					File photoTempFile = null;
					if (requestCode == PICTRUE_REQUEST) {
						uri = data.getData();
					} else {
						photoTempFile = new File(AppTool.getDiskCacheDir(getApplicationContext()) + "/_temp.jpg");
						// Camera shots are inserted into the media store so they get a content URI
						// that can be queried and cropped like a gallery pick.
						uri = Uri
								.parse(MediaStore.Images.Media.insertImage(
										getContentResolver(),
										photoTempFile.getAbsolutePath(), null,
										null));
					}
					if (uri == null) {
						LL.d("");
						return;
					}
					String[] projection = { MediaStore.Images.Media.DATA };
					// The media DATA column gives the image's file path, which is used for the
					// extension test and, for camera shots, as the file that saveCompressedImage
					// overwrites.
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						if (requestCode == PICTRUE_REQUEST_2 && photoTempFile != null) {
							saveCompressedImage(photoTempFile, path);
						}
						// The extension test matches only the listed spellings, so a name such as
						// "a.Jpg" or a .webp file is not cropped, and the activity cancels.
						if (path.endsWith("bmp") || path.endsWith("BMP")
								|| path.endsWith("jpeg")
								|| path.endsWith("JPEG")
								|| path.endsWith("jpg") || path.endsWith("JPG")
								|| path.endsWith("png") || path.endsWith("PNG")) {
							crop(uri);
							return;
						}
					} else {
						LL.d("cursor--null");
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
			}
		} else if (requestCode == CROP_REQUEST) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		// Reached for unknown request codes, non-OK results, a failed lookup or a non-image path.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void crop(Uri uri) {
		String outPath = AppTool.getDiskCacheDir(getApplicationContext()) + "/_temp.jpg";
		Uri outUri = Uri.fromFile(new File(outPath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 1:1 crop with 480 by 480 output written to the cache _temp.jpg rather than
		// returned in the reply Intent.
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("outputFormat", "jpg");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		startActivityForResult(intent, CROP_REQUEST);
	}
	
	// scales down and rotates the captured photo, then writes it over toFile
	private void saveCompressedImage(File file, String toFile) throws IOException {
		Bitmap bitmap = ImageTool.suitBitmap(file.getAbsolutePath(), 640, 940);

		int degree = ImageTool.readPictureDegree(file.getAbsolutePath());
		bitmap = ImageTool.rotaingImageView(degree, bitmap);

        InputStream is = new ByteArrayInputStream(ImageTool.Bitmap2Bytes(bitmap));

        OutputStream os = new FileOutputStream(toFile);
        byte[] buff = new byte[1024];
        int hasRead = 0;
        try {
            // Copies the encoded bytes in 1024-byte chunks; the finally block closes both streams
            // even if a write fails.
            while ((hasRead = is.read(buff)) > 0) {
                os.write(buff, 0, hasRead);
            }
        } finally {
            is.close();
            os.close();
        }
    }
}
