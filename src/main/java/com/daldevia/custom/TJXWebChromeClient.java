/*
 * Forwards every WebView file-picker request to a callback supplied by the host. The
 * onShowFileChooser override passes the Uri[] callback and its FileChooserParams to the second
 * callback method. The openFileChooser overloads carry no @Override. The single-Uri overloads
 * funnel into the two-argument one, which calls the first callback method. No chooser logic lives
 * here.
 */
package com.daldevia.custom;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldevia.activity.MainActivity;

public class TJXWebChromeClient extends WebChromeClient {

    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    /**
     * Only the callback is kept, and it must be non-null because every chooser path dereferences
     * it.
     */
    public TJXWebChromeClient(MainActivity myActivity, OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }


    public void openFileChooser(ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams) {
        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsgs, fileChooserParams);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The accept type reaches the callback as an empty string, not null.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is dropped; only the accept type is forwarded.
        openFileChooser(uploadMsg, acceptType);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {

        openFileChooser(uploadFile, fileChooserParams);
        // Returning true tells WebView the app owns this request, so the callback must eventually
        // answer uploadFile (null cancels).
        return true;

    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
        void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsgs, FileChooserParams fileChooserParams);

    }
}
