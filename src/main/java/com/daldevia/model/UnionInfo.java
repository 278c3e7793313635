package com.daldevia.model;

/**
 * QQ unionid 信息
 */
public class UnionInfo {
	/**
	 * Getter only; this class never assigns unionid itself.
	 */
	private String unionid;

	public String getUnionid() {
		return unionid;
	}
}
