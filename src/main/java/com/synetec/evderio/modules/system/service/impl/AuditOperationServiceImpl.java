package com.synetec.evderio.modules.system.service.impl;

import com.synetec.evderio.modules.system.service.AuditOperationService;

/**
 * AuditOperationService of the server module; the stand-in server (stubs/) keeps the data these services would hold.
 */
public class AuditOperationServiceImpl implements AuditOperationService {
}
