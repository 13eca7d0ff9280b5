// Stand-in for the base library's file download helper.
package com.cloud.app.assist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudFIleGetNET {

	// Downloads the URL into dir under its last path segment and returns the local path; a local
	// "/..." path is returned as it is, and an existing file is kept unless overwrite.
	public static String getFile2NET(String url, String dir, boolean overwrite) throws Exception {
		if (url.startsWith("/"))
			return url;
		new File(dir).mkdirs();
		File f = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		if (f.exists() && !overwrite)
			return f.getPath();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		try {
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} finally {
			c.disconnect();
		}
		return f.getPath();
	}
}
