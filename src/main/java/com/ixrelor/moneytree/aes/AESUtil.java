/*
 * Builds a new AES cipher for each call and wraps it in UTF-8 and Base64 conversion. The public
 * pair always uses the server key, and the package-private pair takes any key, which is how
 * AESClientUtil reaches it.
 */
package com.ixrelor.moneytree.aes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the account protocol's AES: the server encrypts the tokens it hands out
 * with its key, and the client reads them back with Decrypt. Texts travel as Base64 of
 * AES/ECB/PKCS5Padding over UTF-8. Plain Java, so TokenUtil.main runs without Android.
 */
public class AESUtil {

	private static final String SERVER_KEY = "PoseidonSrvKey16";

	public static String Encrypt(String text) throws Exception {
		return encrypt(SERVER_KEY, text);
	}

	public static String Decrypt(String text) throws Exception {
		return decrypt(SERVER_KEY, text);
	}

	/**
	 * The UTF-8 bytes go in, the padded ciphertext comes out, and Base64 text is returned; a null
	 * text throws NullPointerException.
	 */
	static String encrypt(String key, String text) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(bytes);
	}

	static String decrypt(String key, String text) throws Exception {
		// Malformed Base64 throws IllegalArgumentException before any decryption is tried.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Each call gets a new Cipher because a Cipher keeps state between calls and must not be
		// shared across threads.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key string's UTF-8 bytes are used as the raw key, so there must be 16, 24 or 32 of
		// them, or init throws InvalidKeyException.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}
}
