/*
 * Enumerates network states: none, 2G, 3G, 4G, Wi-Fi or unknown.
 */
package com.daldevia.constant;

/**
 *
 * 网络状态
 * 
 */
public enum NetState {
	NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
}
