/*
 * Static checks on user-entered text (emptiness, e-mail, digits only, URL), extraction of a file
 * extension, and nickname length limits that use a count in which non-ASCII characters weigh
 * double. The three patterns are compiled once and shared by every call. Every check returns false
 * on null instead of throwing, and both nickname limits are measured through getNickNameLength.
 */
package com.brasanix.forum.android.util;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * The local part is word characters, dots, plus signs or hyphens, and the domain needs at
	 * least one dot-separated label after the first, so "a@b" fails and "a.b+c@x-y.org" passes.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]+$");

	private static final Pattern URL_PATTERN = Pattern
			.compile("^(http|https|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

	/**
	 * Null, "" and text made only of spaces count as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A whole address such as "name@example.com"; a partial entry like "name@exa" is not one.
	 */
	public static boolean isEmail(String str) {
		if (str == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(str).matches();
	}

	/**
	 * Digits only, without sign or point; "" is not numeric.
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		return NUMERIC_PATTERN.matcher(str).matches();
	}

	/**
	 * An absolute http, https or ftp address without spaces.
	 */
	public static boolean isUrl(String str) {
		if (str == null) {
			return false;
		}
		return URL_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * The text after the last '.', or "" when there is none ("a/b.GIF" gives "GIF").
	 */
	public static String getExtensionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// The check dot < length - 1 rejects a trailing dot, so "file." gives "" rather than an
		// empty substring.
		if (dot > -1 && dot < fileName.length() - 1) {
			return fileName.substring(dot + 1);
		}
		return "";
	}

	/**
	 * True when the nick name is at least minLen long, measured by getNickNameLength.
	 */
	public static boolean checkNickNameMinLen(String nickName, int minLen) {
		return getNickNameLength(nickName) >= minLen;
	}

	/**
	 * True when the nick name is at most maxLen long, measured by getNickNameLength.
	 */
	public static boolean checkNickNameMaxLen(String nickName, int maxLen) {
		return getNickNameLength(nickName) <= maxLen;
	}

	/**
	 * Length as the forum counts it: an ASCII character counts 1, any other character (Chinese,
	 * accented letters...) counts 2. Null counts 0.
	 */
	private static int getNickNameLength(String nickName) {
		if (nickName == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < nickName.length(); i++) {
			// For example, "ab中" counts 1 + 1 + 2 = 4. The loop counts UTF-16 units, so a
			// character outside the BMP is two units of 2 each, which makes 4.
			len += nickName.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}
}
