package com.synetec.evderio.modules.extra.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface UserExtraAccountService {
}
