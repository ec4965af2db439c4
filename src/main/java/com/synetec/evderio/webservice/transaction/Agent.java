package com.synetec.evderio.webservice.transaction;

/**
 * Agent lookups and payment to an agent.
 */
public interface Agent {

    String getAgentByAddress(String openId, String province, String city);

    String getAgentByName(String openId, String name);

    String getAgentById(String openId, Long agentId);

    /**
     * Collects money for agent antId from scanned QR info.
     */
    String gathering(String openId, long userId, String qrInfo, long antId, String note, double money);

    String getLastAgent(String openId, Long userId);
}
