/*
 * True for null or zero-length strings; a string of spaces counts as non-empty.
 */
package com.daldevia.util;

/**
 * 字符串工具类
 */
public class StrUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
