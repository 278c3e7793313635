/*
 * Serializable bean for one ad record, filled by Gson in AdMediaService. Gson matches fields by
 * name, so the field names must equal the JSON keys.
 */
package com.daldevia.model;

import java.io.Serializable;

public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;
	private String adUrl;
	private String mediaUrl;
	private String adType;
	/**
	 * A value of 1 triggers a media download. It stays 0 when the JSON omits it.
	 */
	private int isUpdate;

	public Ad() {
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	@Override
	public String toString() {
		return "Ad [adUrl=" + adUrl + ", mediaUrl=" + mediaUrl + ", adType="
				+ adType + ", isUpdate=" + isUpdate + "]";
	}

}
