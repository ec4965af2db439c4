/*
 * Declares sending verification codes by SMS or mail and checking a code against a target; the
 * nested enums give the type of each send.
 */
package com.synetec.evderio.webservice.security;

public interface VerifyCode {
    String sendSmsVcode(String openId, String mobile, MobileType type);

    String sendMailVcode(String openId, String email, String account, EmailType type);

    String checkVcode(String openId, String vcode, String target);

    enum MobileType {
        REGISTRY,
        MODIFYPWD,
        MODIFYMOBILE,
        VERIFICATION
    }

    enum EmailType {
        REGISTRY,
        MODIFYPWD,
        MODIFYEMAIL,
        VERIFICATION
    }
}
