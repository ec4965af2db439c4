/*
 * Declares binding, which takes an openId, a nullable Long userId and a value.
 */
package com.synetec.evderio.webservice.security;

public interface AccountSecurity {
    String binding(String openId, Long userId, String value);
}
