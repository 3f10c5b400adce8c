/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding. Both directions build
 * their Cipher through cipher, and ciphertext is passed around as unwrapped Base64.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding 加解密, 密文与iv均为Base64 */
public class AESEncryptor {

	public static String encrypt(String key, String data, String iv) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String data, String iv) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/**
	 * The UTF-8 bytes of key are used directly as the AES key, so key must be 16, 24 or 32 bytes
	 * long. The Base64-decoded iv must be 16 bytes, or init throws.
	 */
	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
		return cipher;
	}
}
