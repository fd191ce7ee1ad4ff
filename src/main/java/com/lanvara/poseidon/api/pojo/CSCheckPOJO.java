/*
 * Response for requestID "Check", carrying only the base result code and message.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Check")
public class CSCheckPOJO extends PCBasePOJO{
	
}
