package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Bound to responses whose requestID is "retrieve"; adds no fields.
 */
@JsonTypeName("retrieve")
public class RetrievePOJO extends PCBasePOJO {

}
