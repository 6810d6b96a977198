package com.mimeVel.logic;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers: the server's texts as UTF-8 strings, and account names cut to fit a screen row.
 */
public class ChangeCharset {

	public static final String UTF_8 = "UTF-8";

	/** Account names longer than this are cut, and end in "...". */
	private static final int MAX_NAME_LENGTH = 12;

	public String toUTF_8(String str) throws UnsupportedEncodingException {
		if (str == null)
			return null;
		return new String(str.getBytes(UTF_8), UTF_8);
	}

	public static String changeStringLength(String name) {
		if (name == null || name.length() <= MAX_NAME_LENGTH)
			return name;
		return name.substring(0, MAX_NAME_LENGTH - 3) + "...";
	}
}
