package com.synetec.evderio.server;

import com.synetec.evderio.webservice.transaction.Agent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: agent.ws, the agents who take top-ups and the merchants paid in shopping coins.
 */
class AgentWs extends StandInService implements Agent {

    AgentWs(Store store) {
        super(store);
    }

    @Override
    public String getAgentByAddress(String openId, String province, String city) {
        return notOffered();
    }

    @Override
    public String getAgentByName(String openId, String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> agent : store.rows("agents")) {
            if (name != null && !name.isEmpty() && String.valueOf(agent.get("name")).contains(name)) {
                found.add(Store.map("id", agent.get("id"), "name", agent.get("name"), "mobile", agent.get("mobile")));
            }
        }
        return returns(found);
    }

    @Override
    public String getAgentById(String openId, Long agentId) {
        Map<String, Object> agent = store.find("agents", agentId);
        return agent == null ? error("代理商户不存在。") : returns(agent);
    }

    /**
     * Pays the merchant antId from the user's shopping coins; qrInfo must be the merchant's
     * licence that its code carries.
     */
    @Override
    public String gathering(String openId, long userId, String qrInfo, long antId, String payPassword, double money) {
        Map<String, Object> agent = store.find("agents", antId);
        if (agent == null || agent.get("license") == null || !agent.get("license").equals(qrInfo)) {
            return error("商家未授权。");
        }
        if (!payPasswordOk(userId, payPassword)) {
            return error(WRONG_PAY_PASSWORD);
        }
        Map<String, Object> wallet = store.wallet(userId);
        if (money <= 0 || money > Store.num(wallet.get("shoppingcoin"))) {
            return error("购物豆余额不足。");
        }
        Store.add(wallet, "shoppingcoin", -money);
        store.insert("transactions", Store.map("userid", userId, "to", antId, "money", money,
                "transType", "PAYMENT_SPCOIN", "recdate", new Date()));
        return success();
    }

    /** The agent of the user's last top-up. */
    @Override
    public String getLastAgent(String openId, Long userId) {
        Map<String, Object> last = null;
        for (Map<String, Object> topup : store.where("topups", "userid", userId)) {
            last = topup;
        }
        return returns(last == null ? null : store.find("agents", last.get("agentId")));
    }
}
