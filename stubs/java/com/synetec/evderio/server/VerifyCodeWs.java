package com.synetec.evderio.server;

import com.synetec.evderio.webservice.security.VerifyCode;

/**
 * Stand-in server: verify.ws. A code "sent" by SMS or mail is kept by the Store (and printed on
 * the server's console); the calls that need one check it there.
 */
class VerifyCodeWs extends StandInService implements VerifyCode {

    VerifyCodeWs(Store store) {
        super(store);
    }

    @Override
    public String sendSmsVcode(String openId, String mobile, MobileType type) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return error("无效的手机号码。");
        }
        store.sendCode(mobile);
        return success();
    }

    @Override
    public String sendMailVcode(String openId, String email, String account, EmailType type) {
        if (email == null || !email.contains("@")) {
            return error("无效的电子邮箱。");
        }
        store.sendCode(email);
        return success();
    }

    @Override
    public String checkVcode(String openId, String vcode, String target) {
        return notOffered();
    }
}
