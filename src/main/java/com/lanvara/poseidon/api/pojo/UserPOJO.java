/*
 * Response for requestID "login". Besides the base result code and message it holds the login
 * fields: an auth token, user status, type name, level and an expiry date kept as a raw string.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("login")
public class UserPOJO extends PCBasePOJO {

	private String authToken;
	private int userStatusID;
	private String userTypeName;
	private int userLv;
	/**
	 * Kept as the server's string; nothing here parses it.
	 */
	private String expPurDate;
	
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public int getUserStatusID() {
		return userStatusID;
	}
	public void setUserStatusID(int userStatusID) {
		this.userStatusID = userStatusID;
	}
	public String getUserTypeName() {
		return userTypeName;
	}
	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}
	public int getUserLv() {
		return userLv;
	}
	public void setUserLv(int userLv) {
		this.userLv = userLv;
	}
	public String getExpPurDate() {
		return expPurDate;
	}
	public void setExpPurDate(String expPurDate) {
		this.expPurDate = expPurDate;
	}
}
