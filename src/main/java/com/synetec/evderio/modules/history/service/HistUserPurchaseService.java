package com.synetec.evderio.modules.history.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface HistUserPurchaseService {
}
