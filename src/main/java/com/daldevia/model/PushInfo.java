/*
 * Serializable holder for a single push URL, with a no-argument constructor and accessors.
 */
package com.daldevia.model;

import java.io.Serializable;

/**
 *
 * 推送信息实体类
 * 
 */
public class PushInfo implements Serializable {
	private static final long serialVersionUID = 1L;
    private String pushurl;
    public PushInfo() {
    }

	public String getPushurl() {
		return pushurl;
	}

	public void setPushurl(String pushurl) {
		this.pushurl = pushurl;
	}
}
