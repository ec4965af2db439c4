package com.synetec.evderio.modules.authz.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface UserWalletService {
}
