/*
 * Logs the current time under tag "abc" on every broadcast it receives. It does not check the
 * intent action, so the alarm and boot actions are handled alike.
 */
package com.daldevia.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver{
	/**
	 * Same action that AdMediaService sets its repeating alarm intent to.
	 */
	public final static String ACTION_ALARM = "com.daldevia.ALARM_COMPLETED";
	/**
	 * The system's boot-completed action string.
	 */
	public final static String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	
	private PendingIntent pi;
	private AlarmManager am;
	private Intent intent;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);

	    Log.d("abc", "ACTION_ALARM................"+str );

		
	}

}
