/*
 * Central string constants. Server endpoints are built by appending a path to BASE_URL. There is
 * an image directory on external storage, several file names, and the keys used in the "config"
 * SharedPreferences. The AD_* keys are written by AdMediaService. The fields without final are
 * plain statics and can be reassigned at runtime.
 */
package com.daldevia.constant;

import android.os.Environment;

import java.io.File;

/**
 *
 * 各种常量工具类
 *
 */
public class Constant {

	public final static String BASE_URL = "http://mt.news-portal.example";

	/**
	 * AdMediaService polls this endpoint and parses the JSON reply into Ad with Gson.
	 */
	public final static String AD_CHECK_URL = BASE_URL
			+ "/api/app.ad.get.ashx";


	/**
	 * CheckVersionTask in UpdateManager fetches this XML and hands it to UpdateInfoParser.
	 */
	public final static String UPDATE_URL = BASE_URL
			+ "/update/androidxml.xml";

	public final static String THIRD_LOGIN_URL = "https://mp.news-portal.example"
			+ "/api/oauth.login.ashx"; // 三方登录地址

	/**
	 * Evaluated once, when the class is initialized, from the external storage root at that
	 * moment.
	 */
	public final static String IMAGE_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "yuedongman"; // 软件图片存放的主目录

	public final static String USERINFO_UPLOAD_URL = BASE_URL
			+ "/api/mp/app.location.get.ashx"; // 用户信息上传地址

	public final static String APK_NAME = "Yuedongman.apk";
	public final static String IMAGE_FILE_NAME = "yuedongman.jpg"; // 软件拍照图片地址

	public final static String CONFIG = "config"; // 配置文件
	public final static String DEBUG_TAG = "yuedongman";

	/**
	 * Stored as an int; AdMediaService downloads the ad media only when it reads back 1.
	 */
	public final static String AD_IS_UPDATE = "ad_is_update"; // ad数据是否更新
	public final static String WEBVIEW_Y_POISITION = "webview_y_position"; // webview滚动位置

	/**
	 * File name under getFilesDir() where the ad media is saved.
	 */
	public static String AD_IMAGE_NAME = "bg_splash_ad.jpg";
	public static String APP_IMAGE_NAME = "bg_splash_app.jpg";
	public static String AD_URL = "ad_url";// ad点击后跳转路径
	/**
	 * Also compared against each new ad to decide whether a download can be skipped.
	 */
	public static String AD_MEDIA_URL = "ad_media_url";// ad图片或视频链接路径
	public static String AD_TYPE = "ad_type";// ad类型
	public static String IS_AD = "is_ad";// 从何处进入main

	public static String CURRENT_URL = "current_url";// 当前webview路径

	public static String SHARE_UID = "share_uid"; // 当前用户UID

	public static String WEIBO_DESCRIPTION = "weibo_description"; // 微博分享描述

	public static String QQ_HEAD_URL = "qq_head_url"; // qq头像
	public static String QQ_UNIONID = "qq_unionid"; // QQ unionid
	public static String WECHAT_UNIONID = "wechat_unionid"; // WECHAT unionid

}
