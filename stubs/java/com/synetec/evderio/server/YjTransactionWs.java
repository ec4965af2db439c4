package com.synetec.evderio.server;

import com.synetec.evderio.webservice.transaction.TradeTypes;
import com.synetec.evderio.webservice.transaction.YjTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: yjtrans.ws, the user's YJ accounts. An account's state is 1 (stopped) or 2
 * (activated); its coins are yjcoin, bonus and awardcoin, and totalCoin (awardcoin + bonus) is
 * what may move to the wallet.
 */
class YjTransactionWs extends StandInService implements YjTransaction {

    YjTransactionWs(Store store) {
        super(store);
    }

    private YjAccount view(Map<String, Object> a) {
        YjAccount account = new YjAccount(Store.lng(a.get("id")), (String) a.get("uname"), Store.lng(a.get("userid")),
                Store.num(a.get("yjcoin")), Store.num(a.get("bonus")), Store.num(a.get("awardcoin")),
                Store.num(a.get("awardcoin")) + Store.num(a.get("bonus")), Store.num(a.get("bcounter")), Store.num(a.get("acounter")));
        account.setMaster((Integer) a.get("master"));
        account.setState((Integer) a.get("state"));
        account.setLastBonus(Store.num(a.get("lastBonus")));
        return account;
    }

    private Map<String, Object> account(long userId, long accountId) {
        Map<String, Object> account = store.find("yjAccounts", accountId);
        return account != null && Store.same(account.get("userid"), userId) ? account : null;
    }

    /** type is the state filter: 0 all, 1 stopped, 2 activated; keyword is part of the name. */
    @Override
    public String getAccounts(String openId, long userId, int type, int pageNo, int pageSize, String keyword) {
        List<YjAccount> rows = new ArrayList<>();
        for (Map<String, Object> a : store.where("yjAccounts", "userid", userId)) {
            if ((type == 0 || Store.same(a.get("state"), type))
                    && (keyword == null || String.valueOf(a.get("uname")).contains(keyword))) {
                rows.add(view(a));
            }
        }
        return returns(page(rows, pageNo, pageSize));
    }

    @Override
    public String getAccounts(String openId, long userId, int pageNo, int pageSize, String keyword) {
        return notOffered();
    }

    @Override
    public String getAccount(String openId, Long accountId, long userId) {
        Map<String, Object> a = account(userId, accountId == null ? 0 : accountId);
        if (a == null) {
            return error("账户不存在。");
        }
        Map<String, Object> detail = Store.map("id", a.get("id"), "uname", a.get("uname"), "master", a.get("master"),
                "state", a.get("state"), "actdate", a.get("actdate"), "yjcoin", a.get("yjcoin"), "bonus", a.get("bonus"),
                "awardcoin", a.get("awardcoin"), "bcounter", a.get("bcounter"), "acounter", a.get("acounter"),
                "lastBonus", a.get("lastBonus"), "totalCoin", Store.num(a.get("awardcoin")) + Store.num(a.get("bonus")));
        return returns(detail);
    }

    /**
     * Moves fee from the account's awardcoin and serviceCharge from its bonus: TOWALLET into the
     * wallet's gold (awardcoin), EXCHANGE into its seeds (yjcoin).
     */
    @Override
    public String transferExchange(String openId, long userId, long accountId, double fee, double serviceCharge, TradeTypes type) {
        Map<String, Object> a = account(userId, accountId);
        if (a == null || !Store.same(a.get("state"), 2)) {
            return error("账户不存在或未激活。");
        }
        if (fee < 0 || serviceCharge < 0 || fee + serviceCharge <= 0
                || fee > Store.num(a.get("awardcoin")) || serviceCharge > Store.num(a.get("bonus"))) {
            return error("账户金豆不足。");
        }
        String target = type == TradeTypes.TOWALLET ? "awardcoin" : type == TradeTypes.EXCHANGE ? "yjcoin" : null;
        if (target == null) {
            return error("不支持的交易类型。");
        }
        Store.add(a, "awardcoin", -fee);
        Store.add(a, "bonus", -serviceCharge);
        Store.add(store.wallet(userId), target, fee + serviceCharge);
        store.insert("transactions", Store.map("userid", userId, "accountId", accountId, "money", fee + serviceCharge,
                "transType", type.name(), "recdate", new Date()));
        return success();
    }

    /** bonus and lastBonus summed over the accounts; invited is their number, quantity the activated ones. */
    @Override
    public String getMultiSummation(String openId, long userId) {
        double bonus = 0;
        double lastBonus = 0;
        int activated = 0;
        List<Map<String, Object>> accounts = store.where("yjAccounts", "userid", userId);
        for (Map<String, Object> a : accounts) {
            bonus += Store.num(a.get("bonus"));
            lastBonus += Store.num(a.get("lastBonus"));
            activated += Store.same(a.get("state"), 2) ? 1 : 0;
        }
        return returns(Store.map("bonus", bonus, "lastBonus", lastBonus, "invited", accounts.size(), "quantity", activated));
    }

    /** Activation of a stopped account costs rule yjActivate seeds (wallet yjcoin). */
    @Override
    public String activateAccount(String openId, long userId, long accountId, String payPassword) {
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
        double cost = store.rule("yjActivate");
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

    /** Links an account that no user holds yet, named by phoneNo, confirmed with the pay password. */
    @Override
    public String relatedAccount(String openId, long userId, String phoneNo, String payPassword) {
        if (!payPasswordOk(userId, payPassword)) {
            return error(WRONG_PAY_PASSWORD);
        }
        Map<String, Object> a = store.first("yjAccounts", "uname", phoneNo);
        if (a == null) {
            return error("账户不存在。");
        }
        if (Store.num(a.get("userid")) != 0) {
            return error("该账户已被关联。");
        }
        a.put("userid", userId);
        return success();
    }

    /**
     * Collects one coin of the activated accounts (ids, or all of them) into the wallet; the type
     * names the coin (RBCOINS yjcoin, BONUS bonus, REWARDS awardcoin) and the target (..._TO_YJ
     * seeds, ..._TO_SHOPPING shopping coins, else gold). The record's type is the code
     * RecordCollectionAdapter names: 11/14 from YJ accounts, 26/27 from extra accounts (to seeds/gold).
     */
    @Override
    public String collectCoins(String openId, long userId, TradeTypes types, boolean flag, Long... ids) {
        return collect(store, "yjAccounts", userId, types, ids);
    }

    static String collect(Store store, String table, long userId, TradeTypes types, Long... ids) {
        String name = types == null ? "" : types.name();
        String coin = name.startsWith("RBCOINS") ? "yjcoin" : name.startsWith("BONUS") ? "bonus"
                : name.startsWith("REWARDS") ? "awardcoin" : null;
        if (coin == null) {
            return error("不支持的交易类型。");
        }
        boolean toSeeds = name.endsWith("_TO_YJ");
        String target = toSeeds ? "yjcoin" : name.endsWith("_TO_SHOPPING") ? "shoppingcoin" : "awardcoin";
        double total = 0;
        for (Map<String, Object> a : store.where(table, "userid", userId)) {
            boolean chosen = ids == null || ids.length == 0;
            for (int i = 0; !chosen && i < ids.length; i++) {
                chosen = Store.same(a.get("id"), ids[i]);
            }
            if (chosen && Store.same(a.get("state"), 2) && Store.num(a.get(coin)) > 0) {
                total += Store.num(a.get(coin));
                a.put(coin, 0d);
            }
        }
        if (total <= 0) {
            return error("暂时没有可收的豆。");
        }
        Store.add(store.wallet(userId), target, total);
        int code = table.equals("yjAccounts") ? (toSeeds ? 11 : 14) : (toSeeds ? 26 : 27);
        store.insert("collections", Store.map("userid", userId, "quantity", total, "type", code, "status", 1, "recdate", new Date()));
        return success();
    }

    @Override
    public String getAwards(String openId, long userId, long accountId, int pageNo, int pageSize) {
        return notOffered();
    }

    @Override
    public String getYJAccount(String openId, long userId) {
        return notOffered();
    }

    /** The account's award records between start and end, newest first. */
    @Override
    public String getAwards2(String openId, long userId, long accountId, int pageNo, int pageSize, Date start, Date end) {
        if (account(userId, accountId) == null) {
            return error("账户不存在。");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> award : store.where("awards", "accountId", accountId)) {
            if (Store.between(award.get("recdate"), start, end)) {
                rows.add(award);
            }
        }
        rows.sort((a, b) -> ((Date) b.get("recdate")).compareTo((Date) a.get("recdate")));
        return returns(page(rows, pageNo, pageSize));
    }
}
