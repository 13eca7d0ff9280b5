// Stand-in for the share service's one-key share: hands title, text and image to Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import leaf.mo.utils.ERR;

public class OnekeyShare {

	public interface OnCompleteCallBack {
		void onComplete(String name);
	}

	private String title, titleUrl, text, site, siteUrl, imagePath;
	private OnCompleteCallBack callBack;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	// Kept only: the share sheet tells nothing back.
	public void setOnCompleteCallBack(OnCompleteCallBack callBack) {
		this.callBack = callBack;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null && new File(imagePath).exists()) {
			try {
				// A gallery copy gives other apps a content URI they may read.
				String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, title, null);
				if (uri != null)
					send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		context.startActivity(Intent.createChooser(send, title));
	}
}
