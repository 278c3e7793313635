// Stand-in for the ShareSDK share and sign-in SDK. No sign-in or share service can be reached here:
// showUser reports, on the main thread, the account that a test's own call put with setAccount
// (onComplete with its user-info map), or onCancel when none was put; share keeps what it is given.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final String clientPackage;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private HashMap<String, Object> account;
    private ShareParams shareParams;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    // true when the platform's own app is installed
    public boolean isClientValid() {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here; in ShareSDK, true turns off sign-in through the platform's own app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setAccount(HashMap<String, Object> account) {
        this.account = account;
    }

    /**
     * The argument is ignored here; ShareSDK uses it to pick whose info to fetch.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Platform.this.account == null) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                } else {
                    db.setAccount(Platform.this.account);
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, Platform.this.account);
                }
            }
        });
    }

    public void share(ShareParams params) {
        shareParams = params;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public static class ShareParams extends HashMap<String, Object> {
        public void setText(String text) {
            put("text", text);
        }

        public String getText() {
            return (String) get("text");
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public int getShareType() {
            return containsKey("shareType") ? (Integer) get("shareType") : 0;
        }
    }
}
