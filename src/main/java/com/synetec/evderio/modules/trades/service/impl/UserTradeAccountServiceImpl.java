package com.synetec.evderio.modules.trades.service.impl;

import com.synetec.evderio.modules.trades.service.UserTradeAccountService;

/**
 * UserTradeAccountService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class UserTradeAccountServiceImpl implements UserTradeAccountService {
}
