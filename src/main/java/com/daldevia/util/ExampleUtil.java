/*
 * Small helpers: a connectivity check delegated to NetWorkUtil, and a Toast posted onto the main
 * looper so it can be requested from any thread.
 */
package com.daldevia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 推送回调用到的工具
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return NetWorkUtil.isNetworkAvailable(context);
	}

	// 推送回调来自子线程，Toast 需要在主线程显示
	public static void showToast(final String toast, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
