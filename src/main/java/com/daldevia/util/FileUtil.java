/*
 * Downloads a URL into dir/name with HttpURLConnection, copying the body in 1 KB chunks and
 * returning the written file.
 */
package com.daldevia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 从服务器下载文件到 dir/name
	 */
	public static File getFileFromServer(String url, File dir, String name) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		// Any status other than 200 fails before the file is created. dir is not created here; if
		// it is absent, opening the output stream throws.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		File file = new File(dir, name);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
		return file;
	}
}
