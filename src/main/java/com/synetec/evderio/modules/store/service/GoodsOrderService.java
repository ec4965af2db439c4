package com.synetec.evderio.modules.store.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface GoodsOrderService {
}
