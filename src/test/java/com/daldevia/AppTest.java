/*
 * Base for the app's Robolectric tests: one PortalServer per test class serves files from
 * stubs/portal/data and is installed with useAsProxy, and ShareSDK is stopped before each test.
 * Helpers launch MainActivity and keep its web view, pump the main looper until a condition holds,
 * find a showing AlertDialog by title, and count requests the server recorded.
 */
package com.daldevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.daldevia.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import portal.PortalServer;

/** Runs the app under Robolectric with the portal stand-in over stubs/portal/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static PortalServer portal;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webview;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new PortalServer(new File("stubs/portal/data"));
        portal.useAsProxy();
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        portal.stop();
    }

    @Before
    public void resetPlatforms() {
        ShareSDK.stopSDK(null);
    }

    MainActivity launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible in order before the activity is
        // returned.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webview = activity.findViewById(R.id.webview);
        return activity;
    }

    /** Runs the main looper until the condition holds, as background requests answer. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The budget is ten seconds. Each pass drains queued main-looper tasks, so callbacks
        // posted from background threads run here, then sleeps 20 ms to let those threads
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static AlertDialog shownDialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing filters them out.
            // String.valueOf turns a null title into "null" instead of throwing.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static long count(String request) {
        // Counts exact matches of a "METHOD url" entry in the server's request log, such as "GET "
        // followed by the URL.
        return portal.requests.stream().filter(request::equals).count();
    }
}
