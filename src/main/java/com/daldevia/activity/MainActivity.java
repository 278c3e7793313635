/*
 * Runs the app's web front end inside a WebView and links it to native features: push messages,
 * third-party login, sharing, location upload and file upload from the camera, gallery or video
 * recorder. The start page is loaded only when the network is up, and a push URL in the launch
 * intent replaces it; otherwise a retry view is shown and tapping it runs the whole setup again.
 * Page requests with share or login markers are caught in shouldInterceptRequest and turned into a
 * share sheet or an authorization, which runs from showUser through onComplete, handleMessage and
 * login and ends with the WebView loading a URL returned by the server. Values needed between
 * those steps, such as the redirect URL and per-platform unionids, travel through
 * SharedPreferences. A page's file request is held in one of two callback fields and answered in
 * onActivityResult, or with null when the dialog is cancelled.
 */
package com.daldevia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;
import com.daldevia.R;
import com.daldevia.constant.Constant;
import com.daldevia.model.LoginInfo;
import com.daldevia.model.QQLogin;
import com.daldevia.model.UnionInfo;
import com.daldevia.service.AdMediaService;
import com.daldevia.update.UpdateManager;
import com.daldevia.util.ExampleUtil;
import com.daldevia.util.HttpAsynUtils;
import com.daldevia.util.LogUtil;
import com.daldevia.util.MPermissionUtils;
import com.daldevia.util.NetWorkUtil;
import com.daldevia.widget.ActionSheetDialog;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the click listener for the bar and retry views, the
 * Handler.Callback that UIHandler messages reach, and the ShareSDK PlatformActionListener that
 * receives user-info results.
 */
public class MainActivity extends InstrumentedActivity implements View.OnClickListener, Handler.Callback,
        PlatformActionListener {
    /**
     * Start page without query parameters; the home button and the message page's back action load
     * it bare, and onBackPressed compares the current URL against this exact string.
     */
    private static final String indexUrl = "http://mt.comic-portal.example/mpMobile.aspx";
    /**
     * When back is pressed on this page, the start page is loaded instead of stepping back in
     * history.
     */
    private static final String messageUrl = "http://mt.comic-portal.example/PushMessage.html";
    /*
     * 数据Url拼接
     */
    private static final StringBuilder sbIndexUrl = new StringBuilder();

    /**
     * 控件定义
     */
    // 数据控件
    private WebView webview;
    /**
     * Assigned in loadWebContent, so these fields stay null until the network has been seen up at
     * least once.
     */
    private WebSettings webSettings;
    private TextView tv_title;
    // View控件
    private RelativeLayout rl_loading;
    private RelativeLayout rl_web_content;
    private ImageView iv_loading;
    private LinearLayout ll_no_net;
    private LinearLayout ll_top_bar;

    private ImageButton ibt_back;
    private TextView tv_main;
    private AnimationDrawable logoAD;
    /**
     * Shared double-back exit flag: the first press sets it and a timer clears it 2000 ms later,
     * so only a second press inside that window exits.
     */
    private static Boolean isExit = false;
    private SharedPreferences sp;

    private UpdateManager mUpdateManager;
    private LocationManager locationManager;
    private String locationProvider;

    /**
     * Pending file-request callback from older WebViews; while it is non-null, openFileChooser
     * ignores new requests, so every path must answer it and set it back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser on Android 5.0 and above; onActivityResult takes the
     * Uri[] path whenever this is set.
     */
    private ValueCallback<Uri[]> mUploadMessagesAboveL;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose how
     * the returned data becomes the upload result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    private static final int REQUEST_CODE_TAKE_CUSTOM_VIDEO = 3;// 自定义录像
    private static final int REQUEST_CODE_TAKE_VIDEO = 4;// 调用系统相机录像
    /**
     * Folder for shootVideo's output file, built once from the external storage root when the
     * activity is created.
     */
    private final String videopath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/YDM/video";
    private String videoNewPath = null;

    /**
     * Read in onActivityResultAboveL: on Android N and above a non-null value makes its file URI
     * the upload result instead of the one picked by request code.
     */
    private File photoFile;

    /**
     * Set by openCamera just before the camera is launched; the camera writes to this target and
     * it is handed back to the page for REQUEST_CAMERA.
     */
    private Uri cameraUri;

    /**
     * Replaces the word "Android" in the WebView's default user agent, so the web pages can tell
     * they are running inside this app.
     */
    public static final String USER_AGENT = "yuedongmanAndroid";// 用户代理，针对webView
    public static final String MESSAGE_RECEIVED_ACTION = "com.yuedongman.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_PUSH_URL = "url";

    /**
     * Switched on in onResume and off in onPause, so it reads true only while this activity is in
     * front.
     */
    public static boolean isForeground = false;

    /**
     * Startup runs in this order: views, permission request, content load, ad service start and an
     * update XML request. sp and the views must exist before loadContent, because both branches of
     * it switch those views and later handlers read sp.
     */
    @SuppressWarnings("unused")
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences(Constant.CONFIG, MODE_PRIVATE);
        setupBasicViews();
        // Storage and both location permissions are requested together; the listener fires through
        // onRequestPermissionsResult, and only a grant leads to a location upload.
        MPermissionUtils.requestPermissionsResult(this, 1, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION }, new MPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                initLocation();
            }

            @Override
            public void onPermissionDenied() {
                MPermissionUtils.showTipsDialog(MainActivity.this);
            }
        });
        // 加载网络页面或无网络提示
        loadContent();
        // The ad media service is started on every onCreate, whether or not the network is up.
        startService(new Intent(this, AdMediaService.class));

        // The reply is only logged; the update check that acts on it is
        // UpdateManager.checkUpdateInfo in loadContent.
        HttpAsynUtils.doGetAsyn("http://mt.comic-portal.example/update/androidxml.xml", new HttpAsynUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                LogUtil.d("AppLog", "onRequestComplete result:" + result);
            }

            @Override
            public void onError(String result) {
                LogUtil.d("AppLog", "onError result:" + result);

            }
        });

    }

    /**
     * Picks GPS when it is enabled and otherwise the network provider, without checking that one
     * is on. A cached last fix is uploaded at once; with no cached fix, updates are requested at
     * most every 2000 ms or 20 m, and the listener keeps uploading until a post succeeds.
     */
    private void initLocation() {
        // 获取定位服务
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 使用GPS位置控制器
        locationProvider = LocationManager.GPS_PROVIDER;
        if (!locationManager.isProviderEnabled(locationProvider)) {
            // 使用网络位置控制器
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
        if (locationProvider == null) {
            LogUtil.d("AppLog", "请检查网络或GPS是否打开");
            return;
        }
        // 获取上次的位置，一般第一次运行，此值为null
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            uploadUserInfos(location);
        } else {
            // 监视地理位置变化，第二个和第三个参数分别为更新的最短时间minTime和最短距离minDistace
            locationManager.requestLocationUpdates(locationProvider, 2000, 20, locationListener);
        }
    }

    /**
     * 状态监听
     */

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // 如果位置发生变化,上传位置
        @Override
        public void onLocationChanged(Location location) {
            // Every new fix is posted; uploadUserInfos unregisters this listener only after the
            // server replies with success true, so failed posts are retried on the next fix.
            LogUtil.d("AppLog", "location:" + location.getLatitude() + "," + location.getLongitude());
            uploadUserInfos(location);
        }
    };

    // 查找各个控件
    private void setupBasicViews() {
        // 无网络提示View
        ll_no_net = (LinearLayout) findViewById(R.id.ll_no_net);
        // Tapping the no-network view calls loadContent again, which is the only way the page and
        // the other online setup get a second try.
        ll_no_net.setOnClickListener(this);

        // webView所在父View
        rl_web_content = (RelativeLayout) findViewById(R.id.rl_web_content);

        ll_top_bar = (LinearLayout) findViewById(R.id.ll_top_bar);
        ibt_back = (ImageButton) findViewById(R.id.ibt_back);
        // Back steps through WebView history only; it does nothing when no history is left.
        ibt_back.setOnClickListener(this);
        tv_main = (TextView) findViewById(R.id.tv_main);
        // The home text loads the bare start page, without the net and app parameters that
        // loadWebContent adds.
        tv_main.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    // 加载页面
    private void loadContent() {
        // Loading the web page, push, update check and location request all sit behind this
        // network check, so an offline start leaves webview null until the retry view is tapped
        // while online.
        if (NetWorkUtil.isNetworkAvailable(MainActivity.this)) {
            loadWebContent();
            // for get msg from jpush start
            initJPush();
            // for get msg from jpush end
            mUpdateManager = new UpdateManager(this);
            mUpdateManager.checkUpdateInfo();
            // Location permission is requested here as well as in onCreate, so initLocation can
            // run from either grant callback.
            MPermissionUtils.requestPermissionsResult(this, 1, new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                    new MPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            initLocation();
                        }

                        @Override
                        public void onPermissionDenied() {
                            MPermissionUtils.showTipsDialog(MainActivity.this);
                        }

                    });
        } else {
            loadNoNetView();
        }
    }

    /**
     * Sends longitude, latitude, accuracy in metres and device model as strings; for example a fix
     * at 31.2, 121.5 with accuracy 20 is sent as "121.5", "31.2" and "20.0". The reply must be
     * JSON with a boolean "success".
     */
    private void uploadUserInfos(Location location) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", "");
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("precision", String.valueOf(location.getAccuracy()));
        params.put("phonemodel", Build.MODEL);
        HttpAsynUtils.doPostAsyn("http://mt.comic-portal.example/api/mp/app.location.get.ashx", params,
                new HttpAsynUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                LogUtil.d("AppLog", "location upload result:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or non-boolean "success" throws JSONException, which is only
                    // printed, so the listener stays registered and the next fix is posted again.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        LogUtil.d("AppLog", "location upload success!");
                        if (locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                            // Clearing the manager also tells onDestroy that no listener is left
                            // to remove.
                            locationManager = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Must reach MPermissionUtils, or the OnPermissionListener callbacks given to
     * requestPermissionsResult are never called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 无网络模板
    private void loadNoNetView() {
        // The visibility checks only avoid setting a state that is already in place; the end state
        // is the retry view shown and the web container gone.
        if (rl_web_content.getVisibility() == View.VISIBLE) {
            rl_web_content.setVisibility(View.GONE);
        }
        if (ll_no_net.getVisibility() == View.GONE) {
            ll_no_net.setVisibility(View.VISIBLE);
        }
    }

    // 初始化WebView控件
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebContent() {
        // webView所在父View
        if (ll_no_net.getVisibility() == View.VISIBLE) {
            // The reverse of loadNoNetView: the retry view is hidden and the web container shown
            // before the WebView is set up.
            ll_no_net.setVisibility(View.GONE);
        }
        if (rl_web_content.getVisibility() == View.GONE) {
            rl_web_content.setVisibility(View.VISIBLE);
        }

        // These views are looked up here rather than in setupBasicViews, so each retry sets up the
        // same WebView again and restarts the loading animation.
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        // Loading
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        webview = (WebView) findViewById(R.id.webview);
        // The ImageView background must be an AnimationDrawable, or this cast throws.
        logoAD = (AnimationDrawable) iv_loading.getBackground();
        logoAD.start();

        // JavaScript and DOM storage are required by the web pages; LOAD_NO_CACHE below makes each
        // load go to the network even though app and database caches are enabled.
        webSettings = webview.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // Lets the WebView read file URLs.
        webSettings.setAllowFileAccess(true);
        // 设置支持HTML5缓存
        webSettings.setAppCacheEnabled(true);
        // 设置启动本地缓存
        webSettings.setDatabaseEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // String.replace changes every "Android" in the default string, including the one in the
        // platform token, so a user agent containing "Android 9" becomes one containing
        // "yuedongmanAndroid 9".
        String ua = webview.getSettings().getUserAgentString(); // 获取本来的userAgent字符串
        webview.getSettings().setUserAgentString(ua.replace("Android", USER_AGENT));// 修改后重新设置userAgent

        // Downloads are not handled in the app; the URL is passed to any app that can view it.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The custom chrome client is what routes page file requests into showChooserDialog.
        webview.setWebChromeClient(new YDMWebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            // Returning false keeps every navigation inside this WebView instead of handing it to
            // a browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            // The loading overlay is hidden after the first page finishes and stays hidden; the
            // page title is copied to the bar only while the bar is visible.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("AppLog", "onPageFinished" + url);
                if (rl_loading.getVisibility() == View.VISIBLE)
                    rl_loading.setVisibility(View.GONE);
                if (null != tv_title && ll_top_bar.getVisibility() == View.VISIBLE) {
                    tv_title.setText(view.getTitle());
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("AppLog", "onPageStarted:" + url);
            }

            // WebView calls this off the UI thread, so each marker branch posts its work with
            // runOnUiThread. Markers are checked in the order share, WeChat, QQ, Weibo, and only
            // the first match acts. Marker branches return null, which leaves the request to the
            // WebView, and the posted stopLoading halts the page.
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                WebResourceResponse response = null;
                LogUtil.d("AppLog", "shouldInterceptRequest:" + url);
                if (url.contains("share=app")) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.stopLoading();
                            LogUtil.d("AppLog", "url.contains share_src" + url);
                            // Fields are read by position after splitting on '&': index 0,
                            // everything before the first '&', is the share URL, 2 is the title, 3
                            // the image URL and 4 the text, each value taken after its first '='.
                            // For "page?id=7&share=app&title=A%20B&img=pic&text=Hi" that gives URL
                            // "page?id=7", title "A B", image "pic" and text "Hi".
                            String[] splitParams = url.split("&");
                            showShare(URLDecoder.decode(splitParams[2].substring(splitParams[2].indexOf("=") + 1)),
                                    URLDecoder.decode(splitParams[4].substring(splitParams[4].indexOf("=") + 1)),
                                    splitParams[0], URLDecoder.decode(
                                            splitParams[3].substring(splitParams[3].indexOf("=") + 1)));
                        }
                    });
                } else if (url.contains("login=weixin")) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.stopLoading();
                            LogUtil.d("AppLog", "url.contains login" + url);
                            // The value of the second '&' field is saved as the return address
                            // that login later sends as redirect_uri; for
                            // "page?login=weixin&back=home" it is "home".
                            String[] splitParams = url.split("&");
                            // commit() writes at once, so the value is stored before authorize can
                            // reach login.
                            sp.edit().putString(Constant.CURRENT_URL,
                                    splitParams[1].substring(splitParams[1].indexOf("=") + 1)).commit();
                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME); // 微信
                            authorize(wechat);
                        }
                    });
                } else if (url.contains("login=qq")) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.stopLoading();
                            LogUtil.d("AppLog", "url.contains login" + url);
                            String[] splitParams = url.split("&");
                            sp.edit().putString(Constant.CURRENT_URL,
                                    splitParams[1].substring(splitParams[1].indexOf("=") + 1)).commit();
                            Platform qq = ShareSDK.getPlatform(QQ.NAME); // QQ好友
                            authorize(qq);
                        }
                    });
                } else if (url.contains("login=sina")) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.stopLoading();
                            LogUtil.d("AppLog", "url.contains login" + url);
                            String[] splitParams = url.split("&");
                            sp.edit().putString(Constant.CURRENT_URL,
                                    splitParams[1].substring(splitParams[1].indexOf("=") + 1)).commit();
                            Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME); // 微博
                            authorize(sina);
                        }
                    });
                } else {
                    // Any request without a marker gets the default handling.
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }
        });
        // The shared builder is emptied first so that each retry does not append a second query to
        // the last one.
        sbIndexUrl.setLength(0);
        sbIndexUrl.append(indexUrl);
        // Operator type and network type are written side by side with no separator; operator "1"
        // and network "4" give "?net=14".
        sbIndexUrl.append("?net=").append(NetWorkUtil.getOperatorType(this)).append(
                NetWorkUtil.getNetworkType(MainActivity.this));
        // Adds the installed-client codes from thirdAppInstalled, for example "&app=12" when QQ
        // and WeChat are present.
        sbIndexUrl.append("&app=").append(thirdAppInstalled());
        LogUtil.d("AppLog", "sbIndexUrl:" + sbIndexUrl.toString());
        // 页面没有推送，加载的默认url，有推送加载推送链接
        if (!displayMessage(getIntent())) {
            // A push URL carried in the launch intent takes the place of the start page.
            webview.loadUrl(sbIndexUrl.toString());
        }
    }

    /**
     * Appends "1" for a valid QQ client, "2" for WeChat and "3" for Weibo, always in that order,
     * or "0" when none is valid; WeChat and Weibo alone give "23".
     */
    private String thirdAppInstalled() {
        StringBuilder appInstalled = new StringBuilder();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME); // 微信
        Platform qq = ShareSDK.getPlatform(QQ.NAME); // QQ好友
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME); // 微博
        boolean qq_installed = qq.isClientValid();
        boolean wexinSupportApi = wechat.isClientValid();
        boolean weibo_installed = weibo.isClientValid();
        if (qq_installed) {
            appInstalled.append(1);
        }
        if (wexinSupportApi) {
            appInstalled.append(2);
        }
        if (weibo_installed) {
            appInstalled.append(3);
        }
        // TextUtils.isEmpty accepts any CharSequence, so the builder is checked without calling
        // toString.
        if (TextUtils.isEmpty(appInstalled)) {
            appInstalled.append(0);
        }
        return appInstalled.toString();
    }

    /**
     * While webview is null, after an offline start, the push intent is kept with setIntent and
     * read by loadWebContent's displayMessage(getIntent()) once the page loads; otherwise its URL
     * is opened at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webview == null) {
            setIntent(intent); // 无网络时留下推送，重新加载时打开
        } else {
            displayMessage(intent);
        }
    }

    /**
     * Click handling for the three views wired in setupBasicViews; the back and home cases use the
     * WebView and assume loadWebContent has run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back: {
                if (webview.canGoBack()) {
                    webview.goBack();
                    LogUtil.d("AppLog", "goback");
                }
                break;
            }
            case R.id.tv_main:
                webview.loadUrl(indexUrl);
                break;
            case R.id.ll_no_net:
                loadContent();
                break;
            default:
                break;
        }
    }

    /**
     * Visibility changes are posted to the UI thread, so this may be called from a background
     * thread such as a WebView callback.
     */
    private void setTopbarViewHidden(final boolean isHidden) {
        LogUtil.d("AppLog", "setTopbarViewHidden:" + isHidden);
        MainActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isHidden) {
                    if (ll_top_bar.getVisibility() == View.VISIBLE) {
                        ll_top_bar.setVisibility(View.GONE);
                    }
                } else {
                    if (ll_top_bar.getVisibility() == View.GONE) {
                        ll_top_bar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Message code for mHandler's retry of the push alias; it is kept apart from the UIHandler
     * codes 1 to 5 further down.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Registers the single tag "test" with JPush. Code 0 is success; 6002 is a timeout and
     * schedules a retry after 1000 * 60 = 60000 ms, but only when the network is connected; any
     * other code is just logged. A toast shows the outcome in every case.
     */
    private void setJpushTag() {
        Set<String> tagSet = new LinkedHashSet<String>();
        String tag = "test";
        tagSet.add(tag);
        JPushInterface.setTags(getApplicationContext(), tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        LogUtil.d("AppLog", logs);
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        LogUtil.d("AppLog", logs);
                        if (ExampleUtil.isConnected(getApplicationContext())) {
                            // The delayed message carries the returned tag set as its obj and is
                            // handled by mHandler's MSG_SET_ALIAS case.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, tags), 1000 * 60);
                        } else {
                            LogUtil.d("AppLog", "No network");
                        }
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        LogUtil.d("AppLog", logs);
                }
                ExampleUtil.showToast(logs, getApplicationContext());
            }
        });
    }

    /**
     * Runs alias retries on the thread that created the activity. Together with mAliasCallback it
     * keeps retrying every 60 s for as long as JPush keeps returning 6002 while the network is
     * connected.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtil.d("AppLog", "Set alias in handler.");
                    // msg.obj is passed as the alias and null as the tags, and the result goes to
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    LogUtil.d("AppLog", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Same result handling as setJpushTag's callback, except that a timeout schedules the alias it
     * got back for another attempt.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.d("AppLog", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.d("AppLog", logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogUtil.d("AppLog", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtil.d("AppLog", logs);
            }
            ExampleUtil.showToast(logs, getApplicationContext());
        }
    };

    // 获取用户资料回调
    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only profile fetches started by showUser are handled. Each platform stores one extra
        // value that login needs later: the Weibo description, the WeChat unionid or the QQ head
        // image URL. The platform is then passed to handleMessage through UIHandler as
        // MSG_AUTH_COMPLETE.
        if (action == Platform.ACTION_USER_INFOR) {
            if (platform.getName().equals(SinaWeibo.NAME)) {
                String description = (String) res.get("description");
                sp.edit().putString(Constant.WEIBO_DESCRIPTION, description).commit();
            } else if (platform.getName().equals(Wechat.NAME)) {
                String uid = (String) res.get("unionid");
                sp.edit().putString(Constant.WECHAT_UNIONID, uid).commit();
            } else if (platform.getName().equals(QQ.NAME)) {
                String headImgUrl = (String) res.get("figureurl_qq_2");
                // A missing or empty "figureurl_qq_2" falls back to the icon in the platform's
                // stored profile.
                if (headImgUrl == null || headImgUrl.equals("")) {
                    headImgUrl = platform.getDb().getUserIcon();
                }
                sp.edit().putString(Constant.QQ_HEAD_URL, headImgUrl).commit();
            }
            // A fresh Message is used, and UIHandler sends it to this activity's handleMessage.
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }
    }

    // 获取用户资料失败
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only failed profile fetches show a toast; the stack trace is printed for failures of
        // every action.
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    // 获取用户资料取消
    @Override
    public void onCancel(Platform platform, int i) {
        // A cancel only gives feedback when it happens during a profile fetch.
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * what codes for UIHandler messages that handleMessage switches on.
     */
    private static final int MSG_LOGIN = 2;
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * The common fields come from the platform's stored profile, and the redirect URL comes from
     * the login marker. Weibo sends its user id as unionid; WeChat and QQ stop with a toast if the
     * value saved earlier is empty, and QQ's saved head URL replaces the profile icon. A success
     * reply makes the WebView load the URL the server returns.
     */
    private void login(final Platform platform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", platform.getDb().getUserId());
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        // An empty string is sent when no login marker has stored a return address.
        params.put("redirect_uri", sp.getString(Constant.CURRENT_URL, ""));
        if (platform.getName().equals(SinaWeibo.NAME)) {
            params.put("type", "sina");
            String description = sp.getString(Constant.WEIBO_DESCRIPTION, "");
            params.put("description", description);
            params.put("unionid", platform.getDb().getUserId());
        } else if (platform.getName().equals(Wechat.NAME)) {
            params.put("type", "weixin");
            String uid = sp.getString(Constant.WECHAT_UNIONID, "");
            if (uid.equals("")) {
                Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
                return;
            }
            params.put("unionid", uid);
        } else if (platform.getName().equals(QQ.NAME)) {
            params.put("type", "qq");
            String uid = sp.getString(Constant.QQ_UNIONID, "");
            if (uid.equals("")) {
                Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
                return;
            }
            params.put("unionid", uid);
            String headImgUrl = sp.getString(Constant.QQ_HEAD_URL, "");
            if (headImgUrl.equals("")) {
                Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
                return;
            }
            params.put("headimgurl", headImgUrl);
        }

        HttpAsynUtils.doPostAsyn("https://mp.comic-portal.example/api/oauth.login.ashx", params,
                new HttpAsynUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtil.d("AppLog", "result:" + result);
                // Gson returns null for an empty body, which is treated the same as an
                // unsuccessful login.
                LoginInfo loginInfo = new Gson().fromJson(result, LoginInfo.class);
                if (loginInfo == null) {
                    Toast.makeText(MainActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                    return;
                } else if (loginInfo.isSuccess()) {
                    webview.loadUrl(loginInfo.getUrl());
                    Toast.makeText(MainActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Toast.makeText(MainActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onError(String result) {
                LogUtil.d("AppLog", "result:" + result);
                Toast.makeText(MainActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                return;
            }
        });
    }

    /**
     * Always returns false. QQ needs an extra request before login because its unionid is not in
     * the profile; every other platform goes straight to login.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(MainActivity.this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_CANCEL: {

                Toast.makeText(MainActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(MainActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_AUTH_COMPLETE: {

                Platform platform = (Platform) msg.obj;
                if (platform.getName().equals(QQ.NAME)) {
                    // The platform's stored data is exported as JSON and parsed into QQLogin only
                    // to get the access token.
                    String json = platform.getDb().exportData();
                    if (json == null || json.equals("")) {
                        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    QQLogin qqLogin = new Gson().fromJson(json, QQLogin.class);
                    if (qqLogin == null) {
                        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    String token = qqLogin.getToken();
                    // unionid=1 asks the QQ graph endpoint to include the unionid in its reply.
                    String unionidUrl = "https://graph.qq.com/oauth2.0/me?access_token=" + token +
                            "&unionid=1";
                    // The reply wraps JSON in a call such as callback(
                    // {"openid":"A","unionid":"U"} ); the text between the first "(" and the first
                    // ")" is that JSON, and "U" is saved as QQ_UNIONID before login runs.
                    HttpAsynUtils.doGetAsyn(unionidUrl, new HttpAsynUtils.CallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            // 取出括号内的JSON
                            String s = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                            // A reply without "unionid" ends with a failure toast, because login
                            // rejects an empty QQ unionid anyway.
                            if (s.contains("unionid")) {
                                UnionInfo unionInfo = new Gson().fromJson(s, UnionInfo.class);
                                if (unionInfo != null) {
                                    sp.edit().putString(Constant.QQ_UNIONID, unionInfo.getUnionid()).commit();
                                    login(platform);
                                    return;
                                } else {
                                    Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    });
                } else {
                    // WeChat and Weibo already had their extra value saved in onComplete.
                    login(platform);
                }
            }
                break;
        }
        return false;
    }

    /**
     * With a valid earlier authorization and a known user id, the stored profile is reused and
     * login runs at once. Otherwise this activity is registered as listener and showUser(null)
     * fetches the user's own profile, which comes back through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat);
                return;
            }
        }
        // The listener must be set before showUser so that the result reaches onComplete.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    /**
     * Writes the login cookies for the site's base URL and flushes them, using CookieSyncManager
     * below Lollipop and flush from Lollipop on. Any exception is caught and only logged.
     */
    @SuppressLint("NewApi")
    private void syncCookie(Context context, String url, LoginInfo loginInfo) {
        try {
            LogUtil.d("AppLog", "Nat: webView.syncCookie.url" + url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every stored cookie is removed first, so any earlier WebView session is dropped
            // before the new values are set.
            cookieManager.removeSessionCookie();// 移除
            cookieManager.removeAllCookie();// 移除

            String oldCookie = cookieManager.getCookie("http://mt.comic-portal.example");
            if (oldCookie != null) {
                LogUtil.d("AppLog", "Nat: webView.syncCookieOutter.oldCookie" + oldCookie);
            }

            String baseUrl = "http://mt.comic-portal.example";
            cookieManager.setCookie(baseUrl, "domain=.comic-portal.example");// cookie的有效作用域（域名）
            cookieManager.setCookie(baseUrl, "path=/"); // 路径：即 "/"
            cookieManager.setCookie(baseUrl, "mp_token=loginInfo.getMp_token()");
            cookieManager.setCookie(baseUrl, "mp_mod=loginInfo.getMp_mod()");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
            String newCookie = cookieManager.getCookie("http://mt.comic-portal.example/mpMobile.aspx");
            if (newCookie != null) {
                LogUtil.d("AppLog", "Nat: webView.syncCookieOutter.newCookie" + newCookie);
            }
        } catch (Exception e) {
            LogUtil.e("AppLog", "Nat: webView.syncCookie failed" + e.toString());
        }

    }

    private class YDMWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // A second request is ignored while one is still unanswered.
            if (mUploadMessage != null)
                return;
            mUploadMessage = uploadMsg;
            showChooserDialog();
        }

        /**
         * The one-argument and three-argument forms both pass on to the two-argument form, so all
         * three share one pending check.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
            openFileChooser(uploadMsgs, acceptType);
        }

        // Android 5.0+
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Unlike the older path, a new request here simply replaces any pending callback.
            mUploadMessagesAboveL = uploadMsgs;
            showChooserDialog();
            // Returning true tells the WebView that this app will answer the callback, either in
            // onActivityResult or by the dialog's cancel.
            return true;
        }

    }

    /**
     * Sets up the one-key share sheet with the fields parsed from the share marker. The same URL
     * serves as title link, WeChat link and site link, and the callback below changes the content
     * for single platforms.
     */
    private void showShare(final String title, final String shareText, final String shareUrl, String imageUrl) {
        LogUtil.d("AppLog", "shareText:" + shareText + ",shareUrl:" + shareUrl);
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shareText);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(imageUrl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareUrl);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("推荐信");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareUrl);
        // 定制不同平台的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            // Weibo text becomes title plus space plus URL, WeChat shares as a web page, Moments
            // and QZone use the title as text, and QZone also gets a fixed title; other platforms
            // keep the defaults.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(title + " " + shareUrl);
                    LogUtil.d("AppLog", "share:" + oks.getText());
                } else if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else if (WechatFavorite.NAME.equals(platform.getName())) {
                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setText(title);
                } else if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle("推荐信");
                    paramsToShare.setText(title);
                } else {
                    if (QQ.NAME.equals(platform.getName())) {
                    }
                }
            }
        });
        // 启动分享GUI
        oks.show(this);

    }

    // 推送带有链接时加载该链接，返回是否已加载
    private boolean displayMessage(Intent intent) {
        // Reads the push extras; only the URL is acted on, and the message is just logged.
        String messge = intent.getStringExtra(KEY_MESSAGE);
        String url = intent.getStringExtra(KEY_PUSH_URL);
        LogUtil.d("AppLog", "-----------------pushMessge:" + messge);
        LogUtil.d("AppLog", "-----------------pushUrl:" + url);

        boolean displayMsg = false;
        // Only http and https URLs are loaded; for any other value the method returns false and
        // the caller keeps the start page. webview must already be set.
        if (url != null && !url.isEmpty() && isWebUrl(url)) {
            // 打开该url所在页面
            webview.loadUrl(url);
            displayMsg = true;
        }
        return displayMsg;
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Started only from loadContent's online branch.
     */
    private void initJPush() {
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Each resume and pause is also reported to Umeng analytics for session tracking.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Each pending callback is checked on its own. On the older path the result is chosen by
     * request code and only RESULT_OK fills it; any other outcome sends null, which tells the
     * WebView nothing was chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mUploadMessagesAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
        if (mUploadMessage != null) {
            Uri result = null;
            // The camera wrote to cameraUri, so the URI saved at launch is the result; the
            // returned intent is not used.
            if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
                result = cameraUri;
            }
            if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
                result = afterChosePic(data);
            }
            // The recorder's URI is used when present; without one the result stays null.
            if (requestCode == REQUEST_CODE_TAKE_CUSTOM_VIDEO && resultCode == RESULT_OK) {
                if (null == data || null == data.getData()) {
                    videoNewPath = null;
                } else {
                    result = data.getData();
                }
            }
            // Answering and then clearing the callback lets openFileChooser accept the next
            // request.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The custom video case is handled first and always answers the callback, either with the
     * recorder's URI or with null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_CUSTOM_VIDEO && resultCode == RESULT_OK) {
            if (null == data || null == data.getData()) {
                videoNewPath = null;
                mUploadMessagesAboveL.onReceiveValue(null);
                mUploadMessagesAboveL = null;
            } else {
                Uri videoUri = data.getData();
                LogUtil.d("AppLog", "onActivityResultAboveL:" + videoUri);
                mUploadMessagesAboveL.onReceiveValue(new Uri[] { videoUri });
                mUploadMessagesAboveL = null;
            }
        } else {
            // Camera and gallery results are handled below: the camera returns the saved
            // cameraUri, the gallery returns its data string parsed as a URI, and a cancel or
            // missing data leaves null.
            if (photoFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = Uri.fromFile(photoFile);
                mUploadMessagesAboveL.onReceiveValue(new Uri[] { uri });
            } else {
                Uri[] result = null;
                if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
                    result = new Uri[] { cameraUri };
                }
                if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        result = new Uri[] { Uri.parse(dataString) };
                    }
                }
                // Clearing the field matters because onShowFileChooser would otherwise not be told
                // that this request is finished.
                mUploadMessagesAboveL.onReceiveValue(result);
                mUploadMessagesAboveL = null;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so each request ends with one of
     * the three items or the cancel button. Photo and video ask for storage and camera permission
     * first, while picking from the gallery asks for none.
     */
    public void showChooserDialog() {
        new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem(
                getString(R.string.takephoto), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        MPermissionUtils.requestPermissionsResult(MainActivity.this, 1, new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA }, new MPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                openCamera();
                            }

                            @Override
                            public void onPermissionDenied() {
                                MPermissionUtils.showTipsDialog(MainActivity.this);
                            }
                        });
                    }
                }).addSheetItem(getString(R.string.images), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(int which) {
                        chosePicture();
                    }
                }).addSheetItem(getString(R.string.vedios), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(int which) {
                        MPermissionUtils.requestPermissionsResult(MainActivity.this, 1, new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA }, new MPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                shootCustomVideo();
                            }

                            @Override
                            public void onPermissionDenied() {
                                MPermissionUtils.showTipsDialog(MainActivity.this);
                            }
                        });
                    }
                }).setOnCancelClickListener(new ActionSheetDialog.OnCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        // Cancel answers both pending callbacks with null, because the WebView
                        // waits for an answer before it will open another chooser.
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        if (mUploadMessagesAboveL != null) {
                            mUploadMessagesAboveL.onReceiveValue(null);
                            mUploadMessagesAboveL = null;
                        }
                    }
                }).show();
    }

    /**
     * RecordActivity is expected to return the recorded video's URI as its data, which
     * onActivityResult hands to the page.
     */
    private void shootCustomVideo() {
        Intent intent = new Intent(this, RecordActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TAKE_CUSTOM_VIDEO);
    }

    /**
     * Creates the video folder if needed and points the system recorder at a file named with a
     * 14-digit "yyyyMMddHHmmss" timestamp plus ".mp4".
     */
    private void shootVideo(int type) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Log.i("ShootVideo", videopath);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = dateFormat.format(new Date()) + ".mp4";

        File out = new File(videopath);
        if (!out.exists()) {
            out.mkdirs();
        }
        File out1 = new File(videopath, filename);

        Uri uri = Uri.fromFile(out1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
    }

    /**
     * Builds a unique target from currentTimeMillis under the YDM/image folder, creating the
     * folder or deleting an older file with the same name, then launches the camera.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imagePath = Environment.getExternalStorageDirectory() + "/YDM/image/" + System.currentTimeMillis() +
                ".jpg";
        File photoFile = new File(imagePath);
        if (!photoFile.exists()) {
            File vDirPath = photoFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (photoFile.exists()) {
                photoFile.delete();
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraUri = Uri.fromFile(photoFile);
        } else {
            cameraUri = FileProvider.getUriForFile(this, "com.daldevia.fileprovider", photoFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(captureIntent, REQUEST_CAMERA);
    }

    private void chosePicture() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // "android.intent.action.GET_CONTENT"
        innerIntent.setType("*/*");
        innerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "video/*", "image/*" });
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQUEST_CHOOSE);
    }

    /**
     * Accepts a pick when the URI path ends in png, jpg or mp4 in lower or upper case, or when the
     * resolver reports image/png, image/jpeg or video/mp4. A content path such as ".../media/42"
     * with type image/jpeg passes, while image/gif gets a toast and null.
     */
    private Uri afterChosePic(Intent data) {
        if (data != null) {
            String path = data.getData().getPath();
            String type = getContentResolver().getType(data.getData());
            if (path == null) {
            } else if (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")
                    || path.endsWith(".mp4") || path.endsWith(".MP4") || "image/png".equals(type)
                    || "image/jpeg".equals(type) || "video/mp4".equals(type)) {
                return data.getData();
            } else {
                Toast.makeText(MainActivity.this, "不支持的文件格式", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Releases ShareSDK before the activity goes away.
        ShareSDK.stopSDK(this);
        super.onDestroy();
        // After a successful upload the manager has been set to null and the listener is already
        // gone.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * On the message page back opens the start page; elsewhere it steps back through history,
     * except when the current URL equals the bare start page or no history is left, in which case
     * the double-press exit takes over.
     */
    @Override
    public void onBackPressed() {
        if (webview != null) {
            String url = webview.getUrl();
            LogUtil.d("AppLog", "onkeydown url:" + url);
            if (messageUrl.equals(url)) {
                webview.loadUrl(indexUrl);
            } else if (webview.canGoBack() && !indexUrl.equals(url)) {
                webview.goBack();
            } else {
                exitBy2Click();
            }
        } else {
            exitBy2Click();
        }
    }

    /**
     * A first press shows a hint and opens a 2000 ms window; a second press inside it clears the
     * saved WebView scroll position, finishes, tells Umeng the process is ending and ends it with
     * System.exit(0).
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, getString(R.string.exit_by_2_click), Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            // The timer task runs on the Timer's own thread and only resets the flag, which closes
            // the window.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            sp.edit().putInt(Constant.WEBVIEW_Y_POISITION, 0).commit();
            this.finish();
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }
}
