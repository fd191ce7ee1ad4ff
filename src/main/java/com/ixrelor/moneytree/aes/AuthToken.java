/*
 * Holds the four three-character parts of a token and joins them in field order.
 */
package com.ixrelor.moneytree.aes;

/**
 * The server's token layout: tokenPosition1, time1, tokenPosition2 and time2, three characters
 * each, at positions 0-2, 3-5, 6-8 and 9-11.
 */
public class AuthToken {

	private String tokenPosition1;
	private String time1;
	private String tokenPosition2;
	private String time2;

	public void setTokenPosition1(String tokenPosition1) {
		this.tokenPosition1 = tokenPosition1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public void setTokenPosition2(String tokenPosition2) {
		this.tokenPosition2 = tokenPosition2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	@Override
	public String toString() {
		// The order of concatenation fixes the layout: parts abc, 123, def and 456 give
		// abc123def456, and any part never set prints as null.
		return tokenPosition1 + time1 + tokenPosition2 + time2;
	}
}
