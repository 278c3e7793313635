/*
 * Background service that keeps the splash ad's metadata and media file current. onCreate opens
 * the "config" preferences and schedules a repeating RTC_WAKEUP broadcast every fifteen minutes
 * with AlarmReceiver's action. Each onStartCommand sends an async GET to AD_CHECK_URL and parses
 * the reply into Ad. Unless the stored media URL matches and the file already exists, it saves the
 * ad fields. If isUpdate is 1, a new thread downloads the media into getFilesDir() as
 * AD_IMAGE_NAME. The SharedPreferences instance is shared between the HTTP callback and that
 * thread.
 */
package com.daldevia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.daldevia.constant.Constant;
import com.daldevia.model.Ad;
import com.daldevia.receiver.AlarmReceiver;
import com.daldevia.util.FileUtil;
import com.daldevia.util.HttpAsynUtils;
import com.daldevia.util.LogUtil;
import com.daldevia.util.StrUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AdMediaService extends Service {
	private SharedPreferences sp;
	private PendingIntent pi;
	private AlarmManager am;
	private Intent intent;

	private TimerTask mTimerTask;
	private Timer mTimer;

	private int count = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(Constant.DEBUG_TAG, "AdImageService");
		sp = getSharedPreferences(Constant.CONFIG, MODE_PRIVATE);
		setTimer(getApplicationContext());
	}

	public void setTimer(Context context) {

		Log.d(Constant.DEBUG_TAG, "setTimer...............");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		/* 创建Intent对象 */
		intent = new Intent(AlarmReceiver.ACTION_ALARM);

		// Same action and request code each time, so getBroadcast yields a matching PendingIntent,
		// and setRepeating replaces any earlier alarm for it instead of adding another.
		pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		/* 每15分钟重复一次 */
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		formatter.format(curDate);

		// Reopened if missing because the callback below reads sp.
		if (sp == null) {
			sp = getSharedPreferences(Constant.CONFIG, MODE_PRIVATE);
		}

		HttpAsynUtils.doGetAsyn(Constant.AD_CHECK_URL,
				new HttpAsynUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						LogUtil.d(Constant.DEBUG_TAG, "result:" + result);
						Gson gson = new Gson();
						// Gson returns null for a null or empty body, which ends the check.
						// Malformed JSON throws JsonSyntaxException out of this callback.
						Ad ad = gson.fromJson(result, Ad.class);
						LogUtil.d(Constant.DEBUG_TAG, "ad:" + ad);
						if (ad == null) {
							return;
						}
						File file = new File(getFilesDir(),
								Constant.AD_IMAGE_NAME);
						String last_url = sp.getString(Constant.AD_MEDIA_URL,
								"");
						// Skips when nothing changed, e.g. the stored URL equals the new mediaUrl
						// and the file exists. If the file was removed, the same URL is written
						// and fetched again.
						if (last_url.equals(ad.getMediaUrl()) && file.exists()) {
							return;
						}

						SharedPreferences.Editor edit = sp.edit();
						edit.putInt(Constant.AD_IS_UPDATE, ad.getIsUpdate());
						edit.putString(Constant.AD_URL, ad.getAdUrl());
						edit.putString(Constant.AD_MEDIA_URL, ad.getMediaUrl());
						edit.putString(Constant.AD_TYPE, ad.getAdType());
						// commit writes synchronously, so the getInt just below sees the value
						// stored here.
						edit.commit();

						// Equals ad.getIsUpdate() just committed; only 1 starts a download.
						final int is_update = sp.getInt(Constant.AD_IS_UPDATE,
								0);

						if (is_update == 1) {
							// The download runs on its own thread. Failures are only printed, and
							// the stored keys already point at the new ad.
							new Thread(new Runnable() {
								public void run() {
									try {
										// Re-read from preferences rather than taken from ad, so a
										// later check may have replaced it by now.
										String url = sp.getString(
												Constant.AD_MEDIA_URL, "");

										// An empty URL skips the download and leaves any existing
										// file untouched.
										if (!StrUtil.isEmpty(url))
											FileUtil.getFileFromServer(url,
													getFilesDir(),
													Constant.AD_IMAGE_NAME);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

						} else {
							LogUtil.d(Constant.DEBUG_TAG, "no update");
						}
					}

					@Override
					public void onError(String result) {

					}
				});

		// Returns the base Service start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
