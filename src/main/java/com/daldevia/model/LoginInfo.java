/*
 * Holds a login call's success flag and URL, exposed through getters only.
 */
package com.daldevia.model;

/**
 * 三方登录接口返回
 */
public class LoginInfo {
	private boolean success;
	private String url;

	public boolean isSuccess() {
		return success;
	}

	public String getUrl() {
		return url;
	}
}
