package com.synetec.evderio.modules.trades.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface UserTradeAccountService {
}
