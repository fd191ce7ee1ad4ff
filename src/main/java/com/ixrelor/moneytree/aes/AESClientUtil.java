/*
 * Encrypts and decrypts text under the client key by delegating to AESUtil's package-private
 * helpers, so client and server share one cipher setup and one text encoding.
 */
package com.ixrelor.moneytree.aes;

/**
 * The client's side of the account protocol's AES: user names, passwords and client tokens are
 * encrypted with the client key before they are sent, and the server reads them with Decrypt.
 */
public class AESClientUtil {

	private static final String CLIENT_KEY = "PoseidonCliKey16";

	public static String Encrypt(String text) throws Exception {
		return AESUtil.encrypt(CLIENT_KEY, text);
	}

	public static String Decrypt(String text) throws Exception {
		return AESUtil.decrypt(CLIENT_KEY, text);
	}
}
