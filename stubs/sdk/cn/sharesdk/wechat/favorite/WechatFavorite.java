// Stand-in for the ShareSDK WechatFavorite platform (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME, "com.tencent.mm");
    }
}
