/*
 * Computes MD5 digests as lowercase hex. MD5Encode hashes the string's bytes in the given charset,
 * or in the platform default when the charset is null or empty. byteArrayToHexString turns each of
 * the 16 digest bytes into two digits, giving 32 characters.
 */
package com.qualevex.msjz.util;

import java.security.MessageDigest;

public class MD5Util {
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/** 转换字节数组为16进制字串 */
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			result.append(byteToHexString(b[i]));
		}
		return result.toString();

	}

	/** 转换byte到16进制 */
	private static String byteToHexString(byte b) {
		int n = b;
		// A Java byte is signed; adding 256 maps -1 to 255, which becomes "ff", while 10 becomes
		// "0a".
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/** MD5编码 */
	public static String MD5Encode(String origin, String charsetName) {
		String resultString = null;
		try {
			resultString = new String(origin);

			MessageDigest md = MessageDigest.getInstance("MD5");

			if (charsetName == null || "".equals(charsetName)) {
				resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
			}
			else {
				resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetName)));
			}

		} catch (Exception e) {
		}
		return resultString;
	}
}
