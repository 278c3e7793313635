/*
 * Reads connectivity and SIM data from system services: whether an active network is connected,
 * which group the SIM operator code falls in, and a coarse network generation. getNetworkType
 * first rules out no connection and Wi-Fi, then maps the mobile subtype to a NetState.
 */
package com.daldevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.daldevia.constant.NetState;

/**
 * 网络工具类
 */
public class NetWorkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; both callers check for
		// that.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 运营商：1 移动，2 联通，3 电信，0 无或其他
	 */
	public static int getOperatorType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if (operator == null) {
			return 0;
		}
		// The operator code is matched as an exact string; an empty or unlisted code falls to the
		// default 0.
		switch (operator) {
		case "46000":
		case "46002":
		case "46007":
			return 1;
		case "46001":
		case "46006":
			return 2;
		case "46003":
		case "46005":
		case "46011":
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * 当前网络类型
	 */
	public static NetState getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.NET_WIFI;
		}
		// Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, report
		// NET_UNKNOWN.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetState.NET_UNKNOWN;
		}
		// Subtypes are grouped by generation, and only LTE counts as 4G. Any subtype not listed,
		// including newer ones such as NR, gives NET_UNKNOWN.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetState.NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetState.NET_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetState.NET_4G;
		default:
			return NetState.NET_UNKNOWN;
		}
	}
}
