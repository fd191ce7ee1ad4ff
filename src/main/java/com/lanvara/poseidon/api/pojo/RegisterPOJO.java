/*
 * Response for requestID "fastregist", carrying only the base result code and message.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("fastregist")
public class RegisterPOJO extends PCBasePOJO {

}
