/*
 * Response for requestID "sendcode", carrying only the base result code and message.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("sendcode")
public class SendCodePOJO extends PCBasePOJO {

}
