package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Bound to responses whose requestID is "logout"; adds no fields.
 */
@JsonTypeName("logout")
public class LogoutPOJO extends PCBasePOJO {

}
