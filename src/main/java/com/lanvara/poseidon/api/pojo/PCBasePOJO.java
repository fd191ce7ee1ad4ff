/*
 * Abstract base for the JSON responses. Jackson reads the requestID property as a type name and
 * builds the listed subclass whose @JsonTypeName matches, so "login" gives UserPOJO. Each response
 * carries a result code and a message, and filterException turns any code other than SUCCESS into
 * a GSResponseException.
 */
package com.lanvara.poseidon.api.pojo;

import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonSubTypes({ @JsonSubTypes.Type(PCStockInfoPOJO.class), @JsonSubTypes.Type(PCStockChangePOJO.class),
		@JsonSubTypes.Type(CSValidatePOJO.class), @JsonSubTypes.Type(CSCheckPOJO.class),
		@JsonSubTypes.Type(UserPOJO.class), @JsonSubTypes.Type(RegisterPOJO.class),
		@JsonSubTypes.Type(SendCodePOJO.class), @JsonSubTypes.Type(ValidateCodePOJO.class),
		@JsonSubTypes.Type(SettingPOJO.class), @JsonSubTypes.Type(UserInfoPOJO.class),
		@JsonSubTypes.Type(PurUpgradePOJO.class), @JsonSubTypes.Type(RetrievePOJO.class),
		@JsonSubTypes.Type(LogoutPOJO.class) })
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "requestID", use = JsonTypeInfo.Id.NAME)
public abstract class PCBasePOJO implements Serializable {

	// Result code that filterException compares with GSResultCode.SUCCESS; it stays 0 when the
	// JSON omits it.
	private int resultID;

	private String msg;

	public int getResultID() {
		return resultID;
	}

	public void setResultID(int resultID) {
		this.resultID = resultID;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	// Any code other than SUCCESS throws with that code, so a normal return means success.
	public void filterException() throws GSResponseException {
		if (resultID != GSResultCode.SUCCESS) {
			throw new GSResponseException(resultID);
		}
	}

}
