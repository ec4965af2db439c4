package com.synetec.evderio.server;

import com.synetec.evderio.webservice.transaction.ExTransaction;
import com.synetec.evderio.webservice.transaction.TradeTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: extrans.ws, the user's extra accounts (state 1 stopped, 2 activated), bought
 * with seeds (wallet yjcoin) at rule extraPrice each, up to rule extraLimit accounts.
 */
class ExTransactionWs extends StandInService implements ExTransaction {

    ExTransactionWs(Store store) {
        super(store);
    }

    private ExAccount view(Map<String, Object> a) {
        ExAccount account = new ExAccount();
        account.setId(Store.lng(a.get("id")));
        account.setName((String) a.get("name"));
        account.setState((Integer) a.get("state"));
        account.setQuantity((Integer) a.get("quantity"));
        account.setWalletId(Store.lng(a.get("userid")));
        account.setBonus(Store.num(a.get("bonus")));
        account.setLastBonus(Store.num(a.get("lastBonus")));
        account.setBcounter(Store.num(a.get("bcounter")));
        account.setTotalCoin(Store.num(a.get("bonus")));
        account.setActivateNeeds((int) store.rule("extraActivate"));
        return account;
    }

    private Map<String, Object> account(long userId, long accountId) {
        Map<String, Object> account = store.find("extraAccounts", accountId);
        return account != null && Store.same(account.get("userid"), userId) ? account : null;
    }

    @Override
    public String getExtraAccounts(String openId, long userId, int pageNo, int pageSize) {
        return notOffered();
    }

    /** type is the state filter: 1 stopped, 2 activated, 0 or -1 (the app's "all") all; keyword is part of the name. */
    @Override
    public String getExtraAccounts(String openId, long userId, int type, int pageNo, int pageSize, String keyword) {
        List<ExAccount> rows = new ArrayList<>();
        for (Map<String, Object> a : store.where("extraAccounts", "userid", userId)) {
            if ((type <= 0 || Store.same(a.get("state"), type))
                    && (keyword == null || String.valueOf(a.get("name")).contains(keyword))) {
                rows.add(view(a));
            }
        }
        return returns(page(rows, pageNo, pageSize));
    }

    @Override
    public String getAccount(String openId, Long accountId, long userId) {
        Map<String, Object> a = account(userId, accountId == null ? 0 : accountId);
        if (a == null) {
            return error("账户不存在。");
        }
        return returns(Store.map("id", a.get("id"), "name", a.get("name"), "state", a.get("state"),
                "quantity", a.get("quantity"), "actdate", a.get("actdate"), "bonus", a.get("bonus"),
                "lastBonus", a.get("lastBonus"), "bcounter", a.get("bcounter"), "totalCoin", a.get("bonus"),
                "activateNeeds", (int) store.rule("extraActivate")));
    }

    /** Moves fee of the account's bonus: TOWALLET to the wallet's gold, EXCHANGE to its seeds. */
    @Override
    public String transferExchange(String openId, long userId, long accountId, double fee, TradeTypes type) {
        Map<String, Object> a = account(userId, accountId);
        if (a == null || !Store.same(a.get("state"), 2)) {
            return error("账户不存在或未激活。");
        }
        if (fee <= 0 || fee > Store.num(a.get("bonus"))) {
            return error("账户金豆不足。");
        }
        String target = type == TradeTypes.TOWALLET ? "awardcoin" : type == TradeTypes.EXCHANGE ? "yjcoin" : null;
        if (target == null) {
            return error("不支持的交易类型。");
        }
        Store.add(a, "bonus", -fee);
        Store.add(store.wallet(userId), target, fee);
        store.insert("transactions", Store.map("userid", userId, "accountId", accountId, "money", fee,
                "transType", type.name(), "recdate", new Date()));
        return success();
    }

    /** bonus and lastBonus summed over the accounts; quantity is their number. */
    @Override
    public String getExtraSummation(String openId, long userId) {
        double bonus = 0;
        double lastBonus = 0;
        List<Map<String, Object>> accounts = store.where("extraAccounts", "userid", userId);
        for (Map<String, Object> a : accounts) {
            bonus += Store.num(a.get("bonus"));
            lastBonus += Store.num(a.get("lastBonus"));
        }
        return returns(Store.map("bonus", bonus, "lastBonus", lastBonus, "quantity", accounts.size()));
    }

    /** Activation of a stopped account costs rule extraActivate seeds times its quantity, as its detail screen says. */
    @Override
    public String activateExtraAccount(String openId, long userId, long accountId, String payPassword) {
        Map<String, Object> a = account(userId, accountId);
        if (a == null) {
            return error("账户不存在。");
        }
        if (!payPasswordOk(userId, payPassword)) {
            return error(WRONG_PAY_PASSWORD);
        }
        if (Store.same(a.get("state"), 2)) {
            return error("账户已激活。");
        }
        Map<String, Object> wallet = store.wallet(userId);
        double cost = store.rule("extraActivate") * Store.num(a.get("quantity"));
        if (Store.num(wallet.get("yjcoin")) < cost) {
            return error("豆种子余额不足。");
        }
        Store.add(wallet, "yjcoin", -cost);
        a.put("state", 2);
        a.put("actdate", new Date());
        return success();
    }

    @Override
    public String deleteAccount(String openId, long userId, long accountId, String payPassword) {
        return notOffered();
    }

    @Override
    public String loadPurchaseExtraAccount(String openId, long userId) {
        Map<String, Object> wallet = store.wallet(userId);
        if (wallet == null) {
            return error("用户不存在。");
        }
        return returns(Store.map("yjcoin", wallet.get("yjcoin"), "yjcoin_of_activation", store.rule("extraPrice"),
                "counter", store.where("extraAccounts", "userid", userId).size(), "extralimit", store.rule("extraLimit")));
    }

    /** Buys quantity activated accounts at rule extraPrice seeds each. */
    @Override
    public String purchaseExtraAccount(String openId, long userId, int quantity, String payPassword) {
        if (!payPasswordOk(userId, payPassword)) {
            return error(WRONG_PAY_PASSWORD);
        }
        int held = store.where("extraAccounts", "userid", userId).size();
        if (quantity <= 0 || held + quantity > store.rule("extraLimit")) {
            return error("超出可购买的账户数量。");
        }
        Map<String, Object> wallet = store.wallet(userId);
        double cost = quantity * store.rule("extraPrice");
        if (Store.num(wallet.get("yjcoin")) < cost) {
            return error("豆种子余额不足。");
        }
        Store.add(wallet, "yjcoin", -cost);
        for (int i = 0; i < quantity; i++) {
            Map<String, Object> a = store.insert("extraAccounts", Store.map("userid", userId, "state", 2, "quantity", 1,
                    "bonus", 0d, "lastBonus", 0d, "bcounter", 0d, "actdate", new Date()));
            a.put("name", "E" + (10000 + Store.lng(a.get("id"))));
        }
        store.insert("purchases", Store.map("userid", userId, "quantity", quantity, "money", cost, "recdate", new Date()));
        return success();
    }

    @Override
    public String collectCoins(String openId, long userId, TradeTypes types, boolean flag, Long... ids) {
        return YjTransactionWs.collect(store, "extraAccounts", userId, types, ids);
    }
}
