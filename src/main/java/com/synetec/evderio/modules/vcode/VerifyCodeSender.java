package com.synetec.evderio.modules.vcode;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface VerifyCodeSender {
}
