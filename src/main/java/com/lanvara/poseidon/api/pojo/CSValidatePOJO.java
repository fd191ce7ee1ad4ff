/*
 * Response for requestID "Validate", carrying only the base result code and message.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Validate")
public class CSValidatePOJO extends PCBasePOJO {

}
