/*
 * Robolectric tests of sharing and Wechat sign-in, both started by a page request that the
 * activity's web view client intercepts. The ShareSDK classes used here are the ones under stubs:
 * share keeps its params for the asserts, and showUser answers on the main thread with the account
 * a test put with setAccount, or cancels when none was put. Sign-in results are read from toasts,
 * the web view's URL and the form the portal server recorded.
 */
package com.daldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareLoginTest extends AppTest {
    /**
     * The share request adds uid, title, img and text to this address, and the shared text uses it
     * without them.
     */
    static final String PAGE = "http://mt.comic-portal.example/comic/7.html?share=app";

    @Test
    public void sharePageToWeiboAndWechat() {
        launch(new Intent());
        WebViewClient client = shadowOf(webview).getWebViewClient();
        String url = PAGE + "&uid=3&title=%E6%B5%B7%E8%B4%BC&img=http%3A%2F%2Fx%2Fa.jpg&text=%E5%A5%BD%E7%9C%8B";
        // Each pass intercepts the same share request, then picks one platform by name in the
        // chooser dialog that request shows.
        for (String name : new String[] { SinaWeibo.NAME, Wechat.NAME }) {
            client.shouldInterceptRequest(webview, url);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
        }
        // The Weibo text is the decoded title, a space and the bare page address; the Wechat share
        // has the web page type.
        assertEquals("海贼 " + PAGE, ShareSDK.getPlatform(SinaWeibo.NAME).getShareParams().getText());
        assertEquals(Platform.SHARE_WEBPAGE, ShareSDK.getPlatform(Wechat.NAME).getShareParams().getShareType());
    }

    /** Signs in through Wechat with the account put on the sign-in stand-in; returns the toast shown. */
    String loginWith(HashMap<String, Object> account) throws Exception {
        ShareSDK.stopSDK(null);
        // Resetting the toast makes the wait below see this attempt's toast rather than the
        // previous one.
        ShadowToast.reset();
        // A null account makes Wechat's showUser cancel instead of completing.
        ShareSDK.getPlatform(Wechat.NAME).setAccount(account);
        shadowOf(webview).getWebViewClient().shouldInterceptRequest(webview,
                "http://mt.comic-portal.example/login.aspx?login=weixin&redirect_uri=http://mt.comic-portal.example/me.aspx");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * userId is sent as the openid and unionid as the unionid, as the asserts on the posted form
     * show.
     */
    static HashMap<String, Object> account(String userId, String unionid) {
        HashMap<String, Object> account = new HashMap<String, Object>();
        account.put("userId", userId);
        account.put("userName", "小明");
        account.put("userIcon", "http://x/i.png");
        account.put("unionid", unionid);
        return account;
    }

    @Test
    public void wechatLogin() throws Exception {
        launch(new Intent());
        // A null account cancels, a missing unionid and a missing userId each fail with their own
        // toast, and only both together sign in.
        assertEquals(activity.getString(R.string.auth_cancel), loginWith(null));
        assertEquals("登录异常，请重新登录", loginWith(account("openid-1", null)));
        assertEquals("登陆失败", loginWith(account(null, "union-1")));

        assertEquals("登陆成功", loginWith(account("openid-1", "union-1")));
        // On success the web view loads the redirect_uri, which PortalServer returns as url when
        // openid, unionid and type are all non-empty.
        assertEquals("http://mt.comic-portal.example/me.aspx", webview.getUrl());
        assertTrue(portal.requests.contains("POST https://mp.comic-portal.example/api/oauth.login.ashx"));
        // The last post is the successful attempt's form: type weixin, the unionid, the userId as
        // openid, and no description.
        Map<String, String> post = portal.posts.get(portal.posts.size() - 1);
        assertEquals("weixin", post.get("type"));
        assertEquals("union-1", post.get("unionid"));
        assertEquals("openid-1", post.get("openid"));
        assertNull(post.get("description"));
    }
}
