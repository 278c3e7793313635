/*
 * Shows one loading dialog at a time through a shared static field, and dismisses it.
 */
package com.daldevia.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.daldevia.R;

public class ProgressUtil {
	private static ProgressDialog progressDialog;

	/**
	 * 显示对话框
	 */
	public static void showDlg(Context mContext, String info) {
		// Dismisses any dialog still showing, so replacing the field does not leave it on screen.
		cancleDlg();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(info);
		progressDialog.setIndeterminateDrawable(mContext.getResources()
				.getDrawable(R.drawable.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 对话框消失
	 */
	public static void cancleDlg() {
		// Does nothing before the first show, or when the dialog is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
