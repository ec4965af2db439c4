package com.synetec.evderio.modules.extra.service.impl;

import com.synetec.evderio.modules.extra.service.UserExtraAccountCounterService;

/**
 * UserExtraAccountCounterService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class UserExtraAccountCounterServiceImpl implements UserExtraAccountCounterService {
}
