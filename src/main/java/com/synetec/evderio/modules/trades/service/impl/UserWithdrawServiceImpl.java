package com.synetec.evderio.modules.trades.service.impl;

import com.synetec.evderio.modules.trades.service.UserWithdrawService;

/**
 * UserWithdrawService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class UserWithdrawServiceImpl implements UserWithdrawService {
}
