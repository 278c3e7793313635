/*
 * Starts PortalServer with useAsProxy, launches MainActivity with a launcher intent, and, if the
 * activity started a service, runs it as AdMediaService with that intent. The service is built as
 * AdMediaService whatever component the intent names. After about three seconds of looper pumping
 * it prints: the visibility of the web and no-network views, the web view URL and user agent, the
 * last requested permissions, any showing dialog, the latest toast and the stored ad media size.
 */
package com.daldevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.daldevia.activity.MainActivity;
import com.daldevia.service.AdMediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import portal.PortalServer;

/**
 * The start (README: mvn -q test -Dtest=Launch): the portal stand-in over stubs/portal/data, then
 * MainActivity launched as the launcher would and the service it asked for started as Android would.
 * Prints what the screen shows; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(new File("stubs/portal/data"));
        portal.useAsProxy();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Null when MainActivity started no service; then only the activity is observed.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(AdMediaService.class, service).create().startCommand(0, 1);
        }
        // Sixty rounds of a 50 ms sleep followed by draining the main looper give background
        // requests about three seconds to answer.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("web view shown: " + (activity.findViewById(R.id.rl_web_content).getVisibility() == View.VISIBLE));
        System.out.println("no-network view shown: " + (activity.findViewById(R.id.ll_no_net).getVisibility() == View.VISIBLE));
        System.out.println("web view url: " + webview.getUrl());
        System.out.println("user agent: " + webview.getSettings().getUserAgentString());
        // getLastRequestedPermission is null when nothing was requested, which prints "none".
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + (asked == null ? "none" : String.join(", ", asked)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // File.length is 0 for an absent file, so 0 bytes also covers no media stored.
        System.out.println("ad media stored: " + new File(activity.getFilesDir(), "bg_splash_ad.jpg").length() + " bytes");
        portal.stop();
    }
}
