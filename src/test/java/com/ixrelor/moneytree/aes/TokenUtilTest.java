/*
 * Checks TokenUtil's two scrambled layouts against a known token and time, and checks that main
 * prints a client token that decrypts and unscrambles back to its real token.
 */
package com.ixrelor.moneytree.aes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TokenUtilTest {

	@Test
	public void serverAndClientLayoutsReadBackTheRealToken() {
		String server = TokenUtil.generateTransAuthToken("abcdef", "123456");
		// The server layout is the token's odd-index characters, the time's even-index ones, the
		// token's even-index ones and then the time's odd-index ones.
		assertEquals("bdf135ace246", server);
		assertEquals("abcdef", TokenUtil.getAuthTokenAndFromServer(server));
		String client = TokenUtil.generateClientTransAuthToken("abcdef", "123456");
		// The client layout is the time's even-index characters, the token's odd-index ones, the
		// time's odd-index ones and then the token's even-index ones.
		assertEquals("135bdf246ace", client);
		assertEquals("abcdef", TokenUtil.getAuthTokenAndFromClient(client));
	}

	@Test
	public void mainPrintsAnEncryptedClientToken() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			TokenUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.startsWith("realtoken : 12345678901"));
		// 14 is the length of "clientToken : ", so the substring starts at the token itself.
		String clientToken = printed.substring(printed.indexOf("clientToken : ") + 14).trim();
		assertEquals("123456", TokenUtil.getAuthTokenAndFromClient(AESClientUtil.Decrypt(clientToken)));
	}
}
