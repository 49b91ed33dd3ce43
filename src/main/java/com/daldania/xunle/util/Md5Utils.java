/*
 * Computes MD5 digests of byte arrays, strings and files and renders them as lowercase hex. The
 * byte and string variants give 32 characters through a nibble lookup table, while the file
 * variants go through BigInteger and can be shorter. Failures give null, except md5PaddedHex,
 * which returns an empty string when MD5 is unavailable.
 */
package com.daldania.xunle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public class Md5Utils {


	public final static String md5Hex(byte[] input) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		try {

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(input);
			byte[] resultBuff = messageDigest.digest();
			char str[] = new char[16 * 2];

			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = resultBuff[i];
				// Each byte yields two digits, high nibble first. Masking with 0xf after the shift
				// drops the sign bits, so byte 0xAB (-85) maps to 'a' and then 'b'.
				str[k++] = digits[byte0 >>> 4 & 0xf];
				str[k++] = digits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static String md5String(String string) {
		byte[] hash;
		// Encodes with the platform default charset.
		hash = string.getBytes();
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		try {

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(hash);
			byte[] resultBuff = messageDigest.digest();
			char str[] = new char[16 * 2];

			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = resultBuff[i];
				str[k++] = digits[byte0 >>> 4 & 0xf];
				str[k++] = digits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception t) {
			t.printStackTrace();
			return null;
		}
	}

	public static String md5PaddedHex(String s) {
		String ret = new String();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < digest.length; ++i) {
				// Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
				// leading zero, so every byte is two digits.
				int k = digest[i];
				if (k < 0)
					k += 256;
				if (k < 16)
					sb.append("0");
				sb.append(Integer.toHexString(k));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}


	public static String fileMd5(File file) {
		byte[] temp = new byte[1024];
		MessageDigest md;
		if (file.isFile()) {
			try {
				md = MessageDigest.getInstance("MD5");
				InputStream inputStream = new FileInputStream(file);
				int length = -1;
				// Reads in 1 KB chunks, so the file never has to fit in memory.
				while ((length = inputStream.read(temp, 0, 1024)) != -1) {
					md.update(temp, 0, length);
				}
				inputStream.close();
				// Signum 1 reads the digest as a positive number. toString(16) drops leading
				// zeros, so a digest starting with byte 0x0f yields 31 characters.
				BigInteger bigInt = new BigInteger(1, md.digest());
				return bigInt.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String fileMd5WithTimestamp(File file) {
		byte[] temp = new byte[1024];
		MessageDigest md;
		if (file.isFile()) {
			try {
				md = MessageDigest.getInstance("MD5");
				InputStream inputStream = new FileInputStream(file);
				int length = -1;
				while ((length = inputStream.read(temp, 0, 1024)) != -1) {
					md.update(temp, 0, length);
				}
				inputStream.close();
				BigInteger bigInt = new BigInteger(1, md.digest());
				// Appends the current time in milliseconds to the hex, so two calls on the same
				// file give different strings.
				return bigInt.toString(16) + System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
