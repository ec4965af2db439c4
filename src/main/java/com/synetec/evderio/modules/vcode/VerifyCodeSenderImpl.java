package com.synetec.evderio.modules.vcode;

/**
 * VerifyCodeSender of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class VerifyCodeSenderImpl implements VerifyCodeSender {
}
