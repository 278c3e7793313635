/*
 * Holds one authorization token string, readable through a single getter.
 */
package com.daldevia.model;

/**
 * QQ 授权信息
 */
public class QQLogin {
	private String token;

	public String getToken() {
		return token;
	}
}
