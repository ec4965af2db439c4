package com.synetec.evderio.modules.authz.service.impl;

import com.synetec.evderio.modules.authz.service.WalletService;

/**
 * WalletService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class WalletServiceImpl implements WalletService {
}
