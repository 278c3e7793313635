/*
 * Robolectric tests that launch the main activity and then act on it the way a user or the system
 * would: losing and regaining the network, pressing top-bar buttons and the back key, getting
 * location fixes, answering permission requests, checking for updates, and receiving push links
 * and downloads. Each test checks the outcome on the views, the web view's URL, toasts and
 * dialogs, or the requests and posts lists that the portal server records. Those lists grow across
 * launches, so a test that counts entries reads the size before acting.
 */
package com.daldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.daldevia.service.AdMediaService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import portal.PortalServer;

public class MainActivityTest extends AppTest {
    /**
     * Home page address with no query; the launch loads in these tests add net and app parameters
     * to it, while tv_main loads it bare.
     */
    static final String INDEX = "http://mt.comic-portal.example/mpMobile.aspx";

    @Test
    public void launchShowsIndexWithNetAndAppOrNoNetViewWithout() {
        // With the default network and none of the listed client packages installed, launch shows
        // the web content, hides the no-network view, runs the loading animation and loads the
        // index with app=0.
        launch(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_web_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_net).getVisibility());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.iv_loading).getBackground()).isRunning());
        assertEquals(INDEX + "?net=0NET_2G&app=0", webview.getUrl());
        // Only containment is checked, so the web view may keep any other text in its user agent.
        assertTrue(webview.getSettings().getUserAgentString().contains("yuedongmanAndroid"));
        // getNextStartedService takes the oldest service start not yet read, so another service
        // started earlier at launch would fail this check.
        assertEquals(AdMediaService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        // Installing both client packages changes the app parameter: the retry below loads app=12,
        // where the launch with neither installed gave app=0.
        for (String client : new String[] { "com.tencent.mobileqq", "com.tencent.mm" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = client;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, launch shows only the no-network view and loads nothing, so the
        // web view's URL stays null.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_net).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_web_content).getVisibility());
        assertNull(webview.getUrl());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clicking the no-network view retries once the network is back; the index loads with
        // app=12 because the packages were installed before this load.
        activity.findViewById(R.id.ll_no_net).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_web_content).getVisibility());
        assertEquals(INDEX + "?net=0NET_2G&app=12", webview.getUrl());
    }

    /** The page at url loads and enters the web view's history. */
    void visit(String url) {
        webview.loadUrl(url);
        // The history entry is what the back button and back key return to in these tests.
        shadowOf(webview).pushEntryToHistory(url);
    }

    @Test
    public void topBarAndPageFinished() {
        launch(new Intent());
        // The launch URL is visited first so it becomes the entry that going back from the comic
        // page returns to.
        visit(webview.getUrl());
        visit("http://mt.comic-portal.example/comic/1.html");
        activity.findViewById(R.id.ibt_back).performClick();
        assertEquals(INDEX + "?net=0NET_2G&app=0", webview.getUrl());
        // Unlike going back, tv_main loads the home page without the net and app parameters.
        activity.findViewById(R.id.tv_main).performClick();
        assertEquals(INDEX, webview.getUrl());

        // The activity's own client is called directly because no real page finishes loading here.
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // A finished page hides the loading layer and copies the web view's title into tv_title.
        client.onPageFinished(webview, INDEX);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(String.valueOf(webview.getTitle()),
                ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void backKeyLeavesPushPageGoesBackThenAsksTwiceToExit() {
        launch(new Intent());
        String index = webview.getUrl();
        visit(index);
        visit("http://mt.comic-portal.example/comic/1.html");
        // From an ordinary page the back key steps back one history entry, here to the launch URL.
        activity.onBackPressed();
        assertEquals(index, webview.getUrl());
        // From a PushMessage page the back key does not step back through history but loads the
        // bare home page, without a toast.
        visit("http://mt.comic-portal.example/PushMessage.html");
        activity.onBackPressed();
        assertEquals(INDEX, webview.getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // The next press only shows the exit_by_2_click toast; the activity is not finishing, so
        // leaving needs a second press.
        assertEquals(activity.getString(R.string.exit_by_2_click), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locationIsUploadedAndUpdatesStopOnSuccess() throws Exception {
        // Storage and both location permissions are granted before launch so the activity can read
        // the location right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A current GPS fix set as the last known location gives launch a location to upload at
        // once.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.4);
        location.setLatitude(39.9);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The post count is read first so the upload is found as the first later entry, whatever
        // earlier launches posted.
        int posted = portal.posts.size();
        launch(new Intent());
        // The upload is not done when launch returns, so the test waits until the server has
        // recorded a new post.
        waitFor(() -> portal.posts.size() > posted);
        Map<String, String> post = portal.posts.get(posted);
        assertEquals("116.4", post.get("longitude"));
        assertEquals("39.9", post.get("latitude"));
        // Accuracy is sent as a float, so 12f reads "12.0".
        assertEquals("12.0", post.get("precision"));
        assertEquals(android.os.Build.MODEL, post.get("phonemodel"));

        // Without a last known location, launch must instead register exactly one location
        // listener.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        launch(new Intent());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // The simulated fix is uploaded like the first one, and the test then waits until no
        // location listener is left.
        shadowOf(lm).simulateLocation(location);
        waitFor(() -> shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedPermissionShowsTips() {
        launch(new Intent());
        // The permissions asked at launch are answered with request code 1 and two denials, after
        // which a dialog titled 提示信息 must show.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED });
        assertNotNull(shownDialog("提示信息"));
    }

    @Test
    public void newerVersionOffersUpdateAndRejectsForeignApk() throws Exception {
        // With external storage mounted, the update check shows a 版本升级 dialog built from the
        // served update file's version and description, the same values RulesTest reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch(new Intent());
        waitFor(() -> shownDialog("版本升级") != null);
        AlertDialog dialog = shownDialog("版本升级");
        assertEquals("发现新版本：1.1\n更新内容：\t修复已知问题，优化阅读体验", shadowOf(dialog).getMessage().toString());
        // Accepting starts the download, which must end in the 下载新版本失败 toast after exactly one GET
        // of the apk address from the update file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("GET http://mt.news-portal.example/update/app.apk"));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        // A separate data folder holds an update file with version 1.0, and a second PortalServer
        // serving it takes over as proxy for this test.
        File data = Files.createTempDirectory("portal").toFile();
        new File(data, "update").mkdir();
        Files.write(new File(data, "update/androidxml.xml").toPath(),
                "<info><version>1.0</version><url>u</url><description>d</description></info>".getBytes("UTF-8"));
        PortalServer same = new PortalServer(data);
        same.useAsProxy();
        try {
            launch(new Intent());
            // A saved server_version in the config preferences shows that the update answer has
            // arrived.
            waitFor(() -> activity.getSharedPreferences("config", 0).getString("server_version", null) != null);
            Thread.sleep(200); // the answer's message follows the saved version
            // Running the main looper's queued work lets any dialog posted with the answer appear
            // before asserting that none did.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shownDialog("版本升级"));
        } finally {
            // Stopping this server and pointing the proxy back at the usual portal server in
            // finally keeps later tests from sending requests to a closed port.
            same.stop();
            portal.useAsProxy();
        }
    }

    @Test
    public void pushLinkLoadsWebUrlsOnly() {
        // An https or http url extra is loaded as given, both at launch and through newIntent on
        // the running activity.
        launch(new Intent().putExtra("url", "https://mt.comic-portal.example/comic/9.html"));
        assertEquals("https://mt.comic-portal.example/comic/9.html", webview.getUrl());
        controller.newIntent(new Intent().putExtra("url", "http://mt.comic-portal.example/comic/10.html"));
        assertEquals("http://mt.comic-portal.example/comic/10.html", webview.getUrl());

        // A javascript: url is not loaded; launch falls back to the index with its parameters.
        launch(new Intent().putExtra("url", "javascript:alert(1)"));
        assertEquals(INDEX + "?net=0NET_2G&app=0", webview.getUrl());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // While offline, a pushed url is held behind the no-network view, and the retry after the
        // network returns loads it instead of the index.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(new Intent());
        controller.newIntent(new Intent().putExtra("url", "http://mt.comic-portal.example/comic/11.html"));
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.ll_no_net).performClick();
        assertEquals("http://mt.comic-portal.example/comic/11.html", webview.getUrl());
    }

    @Test
    public void downloadLinkOpensViewer() {
        launch(new Intent());
        // The download listener gets an apk link with the Android package mime type and a content
        // length of 10.
        shadowOf(webview).getDownloadListener().onDownloadStart("http://mt.comic-portal.example/a.apk", "ua", "",
                "application/vnd.android.package-archive", 10);
        // Other activities may have started before the download, so started intents are read until
        // one with ACTION_VIEW turns up; its data must be the download link.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Uri.parse("http://mt.comic-portal.example/a.apk"), started.getData());
    }
}
