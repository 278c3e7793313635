// Stand-in for the ShareSDK share and sign-in SDK: the signed-in account of a platform, read from
// the account's fields "userId", "userName", "userIcon" and "token".
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {
    private HashMap<String, Object> account = new HashMap<String, Object>();

    void setAccount(HashMap<String, Object> account) {
        this.account = account;
    }

    public String getUserId() {
        return (String) account.get("userId");
    }

    public String getUserName() {
        return (String) account.get("userName");
    }

    public String getUserIcon() {
        return (String) account.get("userIcon");
    }

    public String exportData() {
        return new JSONObject(account).toString();
    }
}
