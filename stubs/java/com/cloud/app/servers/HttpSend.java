// Stand-in for the base library's HTTP sender, on HttpURLConnection; any failure throws NetCodeCloudException.
package com.cloud.app.servers;

import android.content.Context;

import com.cloud.app.exception.NetCodeCloudException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import leaf.mo.utils.ERR;

public class HttpSend {

	private static final String NET_ERR = "网络连接异常";

	public HttpSend(Context context) {
	}

	// Form-urlencoded POST; a null value is sent empty.
	public String sendPOSTRequest(String url, Map<String, String> params, String enc) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), enc)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), enc));
			}
			HttpURLConnection c = open(url, "application/x-www-form-urlencoded; charset=" + enc);
			OutputStream out = c.getOutputStream();
			out.write(sb.toString().getBytes(enc));
			out.close();
			return read(c, enc);
		} catch (IOException e) {
			ERR.printStackTrace(e);
			throw new NetCodeCloudException(NET_ERR);
		}
	}

	// Multipart POST: each file goes as a part named, and with the file name, of its map key.
	public String sendPOSTFileRequest(String url, Map<String, String> params, Map<String, File> files,
			boolean isImage) {
		String b = "----stub" + System.nanoTime();
		try {
			HttpURLConnection c = open(url, "multipart/form-data; boundary=" + b);
			OutputStream out = c.getOutputStream();
			for (Map.Entry<String, String> e : params.entrySet())
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getKey() + "\"\r\nContent-Type: " + (isImage ? "image/jpeg" : "application/octet-stream")
						+ "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(c, "UTF-8");
		} catch (IOException e) {
			ERR.printStackTrace(e);
			throw new NetCodeCloudException(NET_ERR);
		}
	}

	public String sendGETRequest(String url) {
		try {
			return read(open(url, null), "UTF-8");
		} catch (IOException e) {
			ERR.printStackTrace(e);
			throw new NetCodeCloudException(NET_ERR);
		}
	}

	// A POST of this content type, or a GET when the type is null.
	private HttpURLConnection open(String url, String type) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		if (type != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
		}
		return c;
	}

	private String read(HttpURLConnection c, String enc) throws IOException {
		try {
			if (c.getResponseCode() != 200)
				throw new NetCodeCloudException(NET_ERR);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			copy(in, out);
			in.close();
			return out.toString(enc);
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}
}
