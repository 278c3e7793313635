package com.daldevia.custom;

import com.daldevia.model.UserInfo;

import java.util.HashMap;

/**
 * Both callbacks return whether the login screen should continue to the next page.
 */
public interface OnLoginListener {
  
    /**
     * 点击登录时调用
     *
     * @param loginJson
     *            将用户信息拼接成json
     * @param account
     *            登陆账户
     * @return 如果返回true 代表登录成功，页面正常跳转
     */
    boolean onSignin(String loginJson, HashMap<String, Object> account);

    /**
     * 点击注册时调用
     *
     * @param userInfo
     *            需要注册的用户信息
     * @return 如果返回true 代表注册成功，用户将会自动登陆并跳转页面
     */
    boolean onSignUp(UserInfo userInfo);
}
