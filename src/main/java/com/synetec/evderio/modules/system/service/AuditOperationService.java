package com.synetec.evderio.modules.system.service;

/**
 * Server module service that AbstractWebService looks up by its implementation class.
 */
public interface AuditOperationService {
}
