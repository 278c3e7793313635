/*
 * Checks the server for a different app version and, with the user's consent, downloads and
 * installs it. checkUpdateInfo reads the local versionName, then runs CheckVersionTask on a worker
 * thread. The task fetches UPDATE_URL, parses it into info, stores both versions in preferences
 * and posts a code to handler. Confirming the dialog runs downLoadApk, which downloads on another
 * thread, requires the same package name and signatures as the installed app, and posts success or
 * error. The no-argument Handler binds to the constructing thread's Looper, so the object must be
 * built on the UI thread. Workers write info and file before posting the messages whose handling
 * reads them.
 */
package com.daldevia.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.daldevia.constant.Constant;
import com.daldevia.model.UpdateInfo;
import com.daldevia.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {

	/**
	 * Message codes for handler; codes 0 and 1 are declared further down. Each is a final int with
	 * a constant initializer, so it is a constant variable and may appear as a case label.
	 */
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private final int DOWN_SUCESS = 5;

	/**
	 * Shared by the download thread, which passes it to DownLoadManager, and by handler, which
	 * dismisses it.
	 */
	ProgressDialog pd;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/* 上下文 */
	private Context mContext;
	/* 服务器返回信息 */
	private UpdateInfo info;
	/* 本地版本信息 */
	private String localVersion;

	// 下载线程
	private Thread thread = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		sp = mContext.getSharedPreferences(Constant.CONFIG, Context.MODE_PRIVATE);
		// One editor is reused by CheckVersionTask for its commit.
		edit = sp.edit();

	}

	/**
	 * 从服务器上获取版本信息 及 检查更新
	 */
	public void checkUpdateInfo() {
		// 打开线程获取服务器版本,获取本地版本，然后再核实版本信息，判断是否需要更新
		try {
			// If this fails, localVersion stays null and equals(null) below is false, so the
			// update dialog is offered.
			localVersion = getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
	}

	/**
	 * Set by the download thread and read in the DOWN_SUCESS branch of handler.
	 */
	File file;

	/**
	 * 获取本地版本信息 return 本地版本信息
	 */
	private String getVersionCode() throws Exception {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(mContext
				.getPackageName(), 0);
		// Returns versionName, not versionCode; versions are compared as strings, so "1.2" and
		// "1.2.0" count as different.
		return String.valueOf(packInfo.versionName);
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			// Reads package name and signatures from the archive without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an unreadable or unsigned archive, or one for another package.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element, so count and order must
			// both match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 显示更新程序对话框，供主程序调用
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle("版本升级");
		// info is non-null here because this dialog is reached only after a successful parse.
		builer.setMessage("发现新版本：" + info.getVersion() + "\n" + "更新内容：\t"
				+ info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		// 当点取消按钮时不做处理
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 下载apk
	 */
	protected void downLoadApk() {

		pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setProgressNumberFormat("%1d M/%2d M");
		pd.setMessage("正在下载更新");
		// Back and outside taps do nothing; only the cancel button closes the dialog.
		pd.setCancelable(false);
		pd.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Interrupts the download thread and closes the dialog; no message is posted for
				// this path.
				thread.interrupt();
				pd.dismiss();
			}
		});

		// Without mounted external storage, SDCARD_NOMOUNTED is posted and the progress dialog is
		// never shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			handler.sendMessage(msg);
		} else {
			pd.show();

			thread = new Thread() {
				@Override
				public void run() {
					try {

						String apkUrl = info.getUrl();
						LogUtil.d("yuedongman", "apkUrl:" + apkUrl);

						// 保存文件
						file = DownLoadManager
								.getFileFromServer(apkUrl, pd);

						Message msg = new Message();
						// Only a same-package, same-signature APK counts as success. A rejected
						// file, e.g. one built for another package, is deleted and the user sees
						// the failure toast.
						if (file != null && hasSameSignature(file)) {
							msg.what = DOWN_SUCESS;
						} else {
							if (file != null) {
								file.delete();
							}
							msg.what = DOWN_ERROR;
						}
						handler.sendMessage(msg);

					} catch (Exception e) {
						// 下载失败
						Message msg = new Message();
						// Any exception also posts DOWN_ERROR, which dismisses pd and shows a
						// toast.
						LogUtil.d("yuedongman", "e:" + e.getLocalizedMessage());
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// Needed because mContext may be a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UPDATA_NONEED: // 不需要更新
				break;
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdateDialog();
				break;
			case GET_UNDATAINFO_ERROR:

				break;
			case SDCARD_NOMOUNTED:
				break;
			case DOWN_ERROR:
				pd.dismiss();
				Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_SUCESS:
				// Uses the file set by the download thread before this message was posted.
				installApk(file);
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;

	/*
	 * 从服务器获取xml解析并进行比对版本号
	 */
	public class CheckVersionTask implements Runnable {

		public void run() {
			try {
				// 包装成url的对象
				URL url = new URL(Constant.UPDATE_URL);
				Log.d("abc", "update Url:" + url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Bounds only the connection attempt, at 5000 ms.
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				// Any I/O or parse failure, including a null info reaching getVersion, lands in
				// the catch and posts GET_UNDATAINFO_ERROR.
				info = UpdateInfoParser.getUpdataInfo(is);
				is.close();
				conn.disconnect();
				LogUtil.d("yuedongman", "info:" + info);
				LogUtil.i("yuedongman", "localVersion:" + localVersion
						+ "----info.getVersion():" + info.getVersion());
				edit.putString("local_version", localVersion);
				edit.putString("server_version", info.getVersion());
				edit.commit();
				// Plain inequality decides: server "2.0" against local "1.9" posts UPDATA_CLIENT,
				// and so does server "1.9" against local "2.0".
				if (info.getVersion().equals(localVersion)) {
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

}
