/*
 * Checks runtime permissions and requests only the missing ones. The caller's listener is kept in
 * one static field until the activity forwards its result to onRequestPermissionsResult. Only one
 * pending request is tracked, so a second request before the result replaces the first listener.
 * showTipsDialog offers a jump to this app's system settings page.
 */
package com.daldevia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class MPermissionUtils {

	private static OnPermissionListener mOnPermissionListener;

	public interface OnPermissionListener {
		void onPermissionGranted();

		void onPermissionDenied();
	}

	/**
	 * 已全部授权时直接回调，否则申请未授权的权限，结果在 onRequestPermissionsResult 中回调
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			OnPermissionListener callback) {
		List<String> deniedPermissions = new ArrayList<String>();
		for (String permission : permissions) {
			// Using this process's pid and uid tests the app's own grants. If CAMERA is granted
			// and storage is not, only storage is requested.
			if (activity.checkPermission(permission, Process.myPid(),
					Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}
		if (deniedPermissions.isEmpty()) {
			callback.onPermissionGranted();
			return;
		}
		// The listener is stored before the request so the result callback can find it.
		mOnPermissionListener = callback;
		activity.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mOnPermissionListener == null) {
			return;
		}
		OnPermissionListener listener = mOnPermissionListener;
		// Clearing the listener before calling it makes each request report once; a later stray
		// result finds null and returns.
		mOnPermissionListener = null;
		// An empty grantResults counts as denied; otherwise every entry must be
		// PERMISSION_GRANTED. requestCode and permissions are not consulted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			listener.onPermissionGranted();
		} else {
			listener.onPermissionDenied();
		}
	}

	/**
	 * 提示缺少权限，可前往设置页授权
	 */
	public static void showTipsDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示信息")
				.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请前往设置中心进行权限授权。")
				.setNegativeButton("取消", null)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// The package: Uri makes the settings screen open on this app's own
						// details page.
						intent.setData(Uri.parse("package:" + context.getPackageName()));
						context.startActivity(intent);
					}
				}).show();
	}
}
