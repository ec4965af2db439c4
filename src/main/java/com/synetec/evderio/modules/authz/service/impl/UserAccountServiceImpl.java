package com.synetec.evderio.modules.authz.service.impl;

import com.synetec.evderio.modules.authz.service.UserAccountService;

/**
 * UserAccountService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class UserAccountServiceImpl implements UserAccountService {
}
