package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Bound to responses whose requestID is "setting"; adds no fields.
 */
@JsonTypeName("setting")
public class SettingPOJO extends PCBasePOJO {

}
