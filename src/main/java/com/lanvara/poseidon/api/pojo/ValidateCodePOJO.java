/*
 * Response for requestID "validatecode", carrying only the base result code and message.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("validatecode")
public class ValidateCodePOJO extends PCBasePOJO {

}
