package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Bound to responses whose requestID is "purupgrade"; adds no fields.
 */
@JsonTypeName("purupgrade")
public class PurUpgradePOJO extends PCBasePOJO {

}
