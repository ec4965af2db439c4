/*
 * Declares operation-log queries keyed by openId; the second getOperationLogs overload adds type
 * and pageSize.
 */
package com.synetec.evderio.webservice.platform;

public interface LogTracer {
    String getOperationLogs(String openId, Long pageNo);

    String getOperationLogs(String openId, Long pageNo, Integer type, Integer pageSize);

    String getOperationLogsOnDay(String openId, Long time, String day);
}
