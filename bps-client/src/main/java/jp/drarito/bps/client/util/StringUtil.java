/*
 * Null-tolerant string helpers: a blank test, and conversions between strings and bytes in a named
 * charset, where an unknown charset name becomes an unchecked UnsupportedEncodingRuntimeException.
 */
package jp.drarito.bps.client.util;

import java.io.UnsupportedEncodingException;

import jp.drarito.bps.client.exception.runtime.UnsupportedEncodingRuntimeException;

public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null、または前後の空白を除くと空になる文字列の場合trueを返す。
	 */
	public static boolean isEmptyTrim(String str) {
		// The trim method removes only characters up to U+0020, so a string of full-width spaces
		// still counts as not empty.
		return (str == null) || (str.trim().length() == 0);
	}

	/**
	 * 文字列を指定した文字コードのバイト配列にする。nullはnullを返す。
	 */
	public static byte[] getBytes(String str, String encoding) {
		if (str == null) {
			return null;
		}
		try {
			return str.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedEncodingRuntimeException(encoding, e);
		}
	}

	/**
	 * バイト配列を指定した文字コードの文字列にする。nullはnullを返す。
	 */
	public static String getString(byte[] bytes, String encoding) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedEncodingRuntimeException(encoding, e);
		}
	}
}
