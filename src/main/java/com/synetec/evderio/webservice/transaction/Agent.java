package com.synetec.evderio.webservice.transaction;

/**
 * Agent lookups and payment to an agent.
 */
public interface Agent {

    String getAgentByAddress(String openId, String province, String city);

    String getAgentByName(String openId, String name);

    String getAgentById(String openId, Long agentId);

    /**
     * Collects money for agent antId from scanned QR info, checked with the pay password.
     */
    String gathering(String openId, long userId, String qrInfo, long antId, String payPassword, double money);

    String getLastAgent(String openId, Long userId);
}
