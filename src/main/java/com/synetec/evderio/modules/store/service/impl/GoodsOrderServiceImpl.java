package com.synetec.evderio.modules.store.service.impl;

import com.synetec.evderio.modules.store.service.GoodsOrderService;

/**
 * GoodsOrderService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class GoodsOrderServiceImpl implements GoodsOrderService {
}
