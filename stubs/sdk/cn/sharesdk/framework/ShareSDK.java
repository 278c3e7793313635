// Stand-in for the ShareSDK share and sign-in SDK: one Platform instance a name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();

    public static synchronized Platform[] getPlatformList() {
        if (platforms.isEmpty()) {
            // This stub always builds the same six platforms, unlike ShareSDK, which lists the
            // platforms the app has set up.
            for (Platform platform : new Platform[] { new Wechat(), new WechatMoments(), new WechatFavorite(),
                    new QQ(), new QZone(), new SinaWeibo() }) {
                platforms.put(platform.getName(), platform);
            }
        }
        return platforms.values().toArray(new Platform[platforms.size()]);
    }

    public static synchronized Platform getPlatform(String name) {
        getPlatformList();
        return platforms.get(name);
    }

    public static synchronized void stopSDK(Context context) {
        platforms.clear();
    }
}
