package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Bound to responses whose requestID is "userinfo"; carries the same user fields as the login
 * response.
 */
@JsonTypeName("userinfo")
public class UserInfoPOJO extends UserPOJO {

}
