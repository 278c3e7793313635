/*
 * Downloads a file over HTTP into external storage under Constant.APK_NAME. It reports progress in
 * whole megabytes on the given ProgressDialog and stops early if the calling thread is
 * interrupted.
 */
package com.daldevia.update;

import android.app.ProgressDialog;
import android.os.Environment;

import com.daldevia.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本 apk，进度以 M 为单位
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		// Integer division by 1024 twice: a 5,767,168-byte body gives a max of 5, and any body
		// under 1 MiB gives 0.
		pd.setMax(conn.getContentLength() / 1024 / 1024);
		File file = new File(Environment.getExternalStorageDirectory(), Constant.APK_NAME);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		long total = 0;
		// 下载框点了取消时中断线程，停止下载
		while (!Thread.currentThread().isInterrupted() && (len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress((int) (total / 1024 / 1024));
		}
		fos.close();
		is.close();
		// Interruption is checked after both streams close, so a cancelled download ends in an
		// exception instead of returning a partial file.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("download cancelled");
		}
		return file;
	}
}
