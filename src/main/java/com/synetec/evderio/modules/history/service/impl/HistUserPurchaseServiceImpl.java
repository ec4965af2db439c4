package com.synetec.evderio.modules.history.service.impl;

import com.synetec.evderio.modules.history.service.HistUserPurchaseService;

/**
 * HistUserPurchaseService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class HistUserPurchaseServiceImpl implements HistUserPurchaseService {
}
