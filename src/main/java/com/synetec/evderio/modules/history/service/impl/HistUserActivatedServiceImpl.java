package com.synetec.evderio.modules.history.service.impl;

import com.synetec.evderio.modules.history.service.HistUserActivatedService;

/**
 * HistUserActivatedService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class HistUserActivatedServiceImpl implements HistUserActivatedService {
}
