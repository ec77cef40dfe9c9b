/*
 * Encrypts text with AES in ECB mode with PKCS5 padding under one fixed key built into the class.
 * It returns the ciphertext as Base64 without line breaks, and decoding reverses the same steps.
 */
package com.welrizo.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存账号密码时的AES加解密
 */
public class AlgorithmUtil {

	/**
	 * The key string is 16 ASCII characters, so its UTF-8 bytes give a 16-byte AES-128 key.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec("welrizo_info_key".getBytes(StandardCharsets.UTF_8), "AES");

	public static String getAESEncode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			// A null text throws inside the try and so comes back as null rather than an
			// exception.
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and returns null, so callers must check for null.
			return null;
		}
	}

	public static String getAESDecode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
