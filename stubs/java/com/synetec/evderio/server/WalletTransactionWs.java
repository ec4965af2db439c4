package com.synetec.evderio.server;

import com.evderio.vip.utils.JSONUtils;
import com.synetec.evderio.webservice.transaction.TradeTypes;
import com.synetec.evderio.webservice.transaction.WalletTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: walletTrans.ws, the user's wallet (seeds yjcoin, gold awardcoin, shopping coins
 * shoppingcoin, frozen gold freezegold), bank cards (tradeAccounts), withdrawals, gold resale,
 * top-ups and coupons. Fees come from the seed's rules.
 */
class WalletTransactionWs extends StandInService implements WalletTransaction {

    WalletTransactionWs(Store store) {
        super(store);
    }

    /** The user's default bank card, else the first one. */
    private Map<String, Object> defaultCard(long userId) {
        List<Map<String, Object>> cards = store.where("tradeAccounts", "userid", userId);
        for (Map<String, Object> card : cards) {
            if (Store.same(card.get("defaulted"), 1)) {
                return card;
            }
        }
        return cards.isEmpty() ? null : cards.get(0);
    }

    private Map<String, Object> card(long userId, long cardId) {
        Map<String, Object> card = store.find("tradeAccounts", cardId);
        return card != null && Store.same(card.get("userid"), userId) ? card : null;
    }

    /** WithdrawalInfo: the card, the gold that may go and the rules (cardinality, fees in %). */
    private Map<String, Object> withdrawalInfo(long userId, String cardinality) {
        Map<String, Object> card = defaultCard(userId);
        double gold = Store.num(store.wallet(userId).get("awardcoin"));
        Map<String, Object> info = Store.map("awardcoin", gold, "widthdrawmax", gold,
                "cardinality", (int) store.rule(cardinality), "poundage", (int) store.rule("poundage"),
                "sppoundage", (int) store.rule("sppoundage"), "tax", store.rule("tax"), "giveRadix", store.rule("giveRadix"));
        if (card != null) {
            info.put("accountid", card.get("id"));
            info.put("bankcard", card.get("account"));
            info.put("bank", card.get("bankName"));
            info.put("banklogo", "static/images/bank.png");
        }
        return info;
    }

    @Override
    public String loadDataOfWidthdraw(String openId, long userId) {
        if (store.wallet(userId) == null) {
            return error("用户不存在。");
        }
        return defaultCard(userId) == null ? error("请先添加银行卡。") : returns(withdrawalInfo(userId, "cardinality"));
    }

    /** Adds a card (UserTransactionAccount JSON) of a user whose real name is verified. */
    @Override
    public String addBankCard(String openId, Long userId, String requestCard) {
        Map<String, Object> info = store.first("userInfos", "userid", userId);
        if (info == null || !Store.same(info.get("authState"), 1)) {
            return error("请先完成实名认证。");
        }
        Map<String, Object> card = JSONUtils.toBean(requestCard, Map.class);
        String account = card == null || card.get("account") == null ? "" : card.get("account").toString();
        if (!account.matches("\\d{15,19}")) {
            return error("无效的银行卡号。");
        }
        if (store.first("tradeAccounts", "account", account) != null) {
            return error("该银行卡已添加。");
        }
        card.remove("id");
        card.put("userid", userId);
        card.put("createTime", new Date());
        card.put("defaulted", defaultCard(userId) == null ? 1 : 0);
        return returns(store.insert("tradeAccounts", card));
    }

    @Override
    public String cardSupport(String openId) {
        return notOffered();
    }

    /**
     * Withdraws money gold (a multiple of rule cardinality) to the card bcId: the fees in % go to
     * the operator (poundage), to shopping coins (sppoundage) and to tax.
     */
    @Override
    public String widthdrawal(String openId, long userId, int money, String payPassword, long bcId) {
        Map<String, Object> card = card(userId, bcId);
        if (card == null) {
            return error("请选择有效的银行卡。");
        }
        if (!payPasswordOk(userId, payPassword)) {
            return error(WRONG_PAY_PASSWORD);
        }
        int cardinality = (int) store.rule("cardinality");
        if (money <= 0 || money % cardinality != 0) {
            return error("提现数量须为" + cardinality + "的整数倍。");
        }
        Map<String, Object> wallet = store.wallet(userId);
        if (money > Store.num(wallet.get("awardcoin"))) {
            return error("金豆余额不足。");
        }
        double poundage = money * store.rule("poundage") / 100;
        double spcoin = money * store.rule("sppoundage") / 100;
        double tax = money * store.rule("tax") / 100;
        Store.add(wallet, "awardcoin", -money);
        Store.add(wallet, "shoppingcoin", spcoin);
        store.insert("withdrawals", Store.map("userid", userId, "money", (double) money, "poundage", poundage,
                "spcoin", spcoin, "tax", tax, "received", money - poundage - spcoin - tax, "recaccount", card.get("account"),
                "recaccname", card.get("bankName"), "status", 0, "applydate", new Date()));
        return success();
    }

    @Override
    public String topupOrder(String openId, long userId) {
        return notOffered();
    }

    @Override
    public String widthdrawal2(String openId, long userId, int payWay, String money, long bcId, String xboon) {
        return notOffered();
    }

    /**
     * Transfers money seeds (spOrHis: shopping coins) to the user to; xboon is the pay password.
     */
    @Override
    public String transfer(String openId, long userId, long to, String money, int transType, boolean spOrHis, String xboon) {
        if (user(to) == null || to == userId) {
            return error("收款用户不存在。");
        }
        if (!payPasswordOk(userId, xboon)) {
            return error(WRONG_PAY_PASSWORD);
        }
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (RuntimeException e) {
            amount = 0;
        }
        String coin = spOrHis ? "shoppingcoin" : "yjcoin";
        Map<String, Object> wallet = store.wallet(userId);
        if (amount <= 0 || amount > Store.num(wallet.get(coin))) {
            return error("余额不足。");
        }
        Store.add(wallet, coin, -amount);
        Store.add(store.wallet(to), coin, amount);
        store.insert("transactions", Store.map("userid", userId, "to", to, "money", amount, "transType", transType, "recdate", new Date()));
        return success();
    }

    /** The receiver of a transfer: id, user name, hidden mobile and real name. */
    private String receiver(long userId, Map<String, Object> user) {
        if (user == null || Store.same(user.get("id"), userId)) {
            return error("收款用户不存在。");
        }
        Map<String, Object> info = store.first("userInfos", "userid", user.get("id"));
        String name = info == null || info.get("name") == null ? null : info.get("name").toString();
        String mobile = user.get("mobile") == null ? null : user.get("mobile").toString();
        return returns(Store.map("id", user.get("id"), "uname", user.get("uname"),
                "mobile", mobile == null ? null : mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"),
                "name", name == null ? null : "*" + name.substring(name.length() - 1)));
    }

    @Override
    public String getTransferReceiver(String openId, long userId, String account) {
        return receiver(userId, account == null ? null : store.userByAccount(account));
    }

    @Override
    public String getTransferReceiver2(String openId, long userId, long mkId) {
        return receiver(userId, user(mkId));
    }

    @Override
    public String transfer2(String openId, long userId, long to, String money, int transType, boolean spOrHis, String xboon, String transDesc) {
        return notOffered();
    }

    /**
     * Offers money gold (a multiple of rule resaleCardinality) for sale to the card's account;
     * the gold is frozen until the sale is confirmed or cancelled. A verification code is asked
     * for first (answer VERIFICATION) and then checked.
     */
    @Override
    public String resaleGold(String openId, long userId, int money, String password, long tradeAccountId, String vcode) {
        Map<String, Object> card = card(userId, tradeAccountId);
        if (card == null) {
            return error("请选择有效的银行卡。");
        }
        if (!payPasswordOk(userId, password)) {
            return error(WRONG_PAY_PASSWORD);
        }
        int cardinality = (int) store.rule("resaleCardinality");
        if (money <= 0 || money % cardinality != 0) {
            return error("出售数量须为" + cardinality + "的整数倍。");
        }
        Map<String, Object> wallet = store.wallet(userId);
        if (money > Store.num(wallet.get("awardcoin"))) {
            return error("金豆余额不足。");
        }
        String contact = contact(user(userId));
        if (vcode == null || vcode.isEmpty()) {
            store.sendCode(contact);
            return returns(VERIFICATION);
        }
        if (!store.checkCode(contact, vcode)) {
            return error("验证码错误。");
        }
        double poundage = money * store.rule("poundage") / 100;
        double spcoin = money * store.rule("sppoundage") / 100;
        Store.add(wallet, "awardcoin", -money);
        Store.add(wallet, "freezegold", money);
        store.insert("resales", Store.map("userid", userId, "quantity", money, "poundage", poundage, "spcoin", spcoin,
                "received", money - poundage - spcoin, "extra", money / cardinality * store.rule("giveRadix"),
                "account", card.get("account"), "status", 0, "applyDate", new Date()));
        return success();
    }

    private Map<String, Object> resale(Long orderId, Long userId) {
        Map<String, Object> resale = store.find("resales", orderId);
        return resale != null && Store.same(resale.get("userid"), userId) ? resale : null;
    }

    /** A subscribed sale (status 1) is confirmed with the pay password: the frozen gold goes. */
    @Override
    public String confirmResaleGold(String openId, Long orderId, Long userId, String pharse) {
        Map<String, Object> resale = resale(orderId, userId);
        if (resale == null || !Store.same(resale.get("status"), 1)) {
            return error("该出售不能确认。");
        }
        if (!payPasswordOk(userId, pharse)) {
            return error(WRONG_PAY_PASSWORD);
        }
        Store.add(store.wallet(userId), "freezegold", -Store.num(resale.get("quantity")));
        resale.put("status", 2);
        resale.put("saleDate", new Date());
        return success();
    }

    /** A sale still offered (status 0) is withdrawn: the frozen gold comes back. */
    @Override
    public String cancelResaleGold(String openId, Long orderId, Long userId) {
        Map<String, Object> resale = resale(orderId, userId);
        if (resale == null || !Store.same(resale.get("status"), 0)) {
            return error("该出售不能撤销。");
        }
        Map<String, Object> wallet = store.wallet(userId);
        Store.add(wallet, "freezegold", -Store.num(resale.get("quantity")));
        Store.add(wallet, "awardcoin", Store.num(resale.get("quantity")));
        resale.put("status", -1);
        return success();
    }

    @Override
    public String getResaleGoldRecord(String openId, Long orderId, Long userId) {
        Map<String, Object> resale = resale(orderId, userId);
        return resale == null ? error("记录不存在。") : returns(resale);
    }

    @Override
    public String addTradeAccount(String openId, Long userId, String account, Integer type, String info) {
        return notOffered();
    }

    /** The user's bank cards (UserTransactionAccount), each with its bank logo. */
    @Override
    public String getAllTradeAccounts(String openId, Long userId) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : store.where("tradeAccounts", "userid", userId)) {
            Map<String, Object> view = new java.util.LinkedHashMap<>(card);
            view.put("banklogo", "static/images/bank.png");
            cards.add(view);
        }
        return returns(cards);
    }

    @Override
    public String deleteTradeAccount(String openId, Long tradeAccountId) {
        return notOffered();
    }

    @Override
    public String defaultTradeAccount(String openId, Long userId, Long tradeAccountId) {
        Map<String, Object> card = card(userId == null ? 0 : userId, tradeAccountId == null ? 0 : tradeAccountId);
        if (card == null) {
            return error("银行卡不存在。");
        }
        for (Map<String, Object> c : store.where("tradeAccounts", "userid", userId)) {
            c.put("defaulted", c == card ? 1 : 0);
        }
        return success();
    }

    @Override
    public String loadDataOfResaleGold(String openId, long userId) {
        return store.wallet(userId) == null ? error("用户不存在。") : returns(withdrawalInfo(userId, "resaleCardinality"));
    }

    /** The user's gold sales (UserResaleGold) applied for between the dates, of the status (null: any). */
    @Override
    public String historyResaleGold(String openId, long userId, Date startTime, Date endTime, Integer status, int pageNo, int pageSize) {
        return returns(page(history("resales", userId, "applyDate", startTime, endTime, status), pageNo, pageSize));
    }

    /** Rows of the user dated between start and end (none: any) with the status (null: any), newest first. */
    private List<Map<String, Object>> history(String table, long userId, String dateKey, Date start, Date end, Integer status) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.where(table, "userid", userId)) {
            if ((status == null || Store.same(row.get("status"), status))
                    && (start == null && end == null || Store.between(row.get(dateKey), start, end))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** Wallet2.id is the user's id; extraFlag holds the auto-collection setting. */
    @Override
    public String setAutoCollection(String openId, Long userId, Integer autoCollection) {
        Map<String, Object> wallet = userId == null ? null : store.wallet(userId);
        if (wallet == null || autoCollection == null) {
            return error("无效的数据。");
        }
        wallet.put("extraFlag", autoCollection);
        return success();
    }

    @Override
    public String updatePayPassword(String openId, long userId, String payPassword) {
        return notOffered();
    }

    /**
     * pageStyle 1 changes the pay password with the old one; 2 resets it when the real name, the
     * ID number and the mobile or email (receiver) match, after a verification code sent there.
     */
    @Override
    public String updatePayPassword(String openId, long userId, String oldPayPassword, String newPayPassword, int pageStyle, String accountName, String idcard, String receiver, String vcode) {
        Map<String, Object> user = user(userId);
        String now = store.decrypt(userId, newPayPassword);
        if (user == null || now == null || !now.matches("\\d{6}")) {
            return error("无效的支付密码。");
        }
        if (pageStyle == 1) {
            if (!payPasswordOk(userId, oldPayPassword)) {
                return error("原" + WRONG_PAY_PASSWORD);
            }
        } else {
            Map<String, Object> info = store.first("userInfos", "userid", userId);
            if (info == null || !Store.same(info.get("authState"), 1) || !String.valueOf(info.get("name")).equals(accountName)
                    || !String.valueOf(info.get("idcard")).equalsIgnoreCase(idcard)
                    || !(receiver != null && (receiver.equals(user.get("mobile")) || receiver.equals(user.get("email"))))) {
                return error("身份信息不符。");
            }
            if (vcode == null || vcode.isEmpty()) {
                store.sendCode(receiver);
                return returns(VERIFICATION);
            }
            if (!store.checkCode(receiver, vcode)) {
                return error("验证码错误。");
            }
        }
        user.put("paypasswd", now);
        return success();
    }

    @Override
    public String verifyPayPassword(String openId, long userId, String payPassword) {
        return notOffered();
    }

    @Override
    public String historyTrans(String openId, long userId, int pageNo, int pageSize, int type, String mark) {
        return notOffered();
    }

    @Override
    public String historyTransaction(String openId, long userId, int type, int pageNo, int pageSize) {
        return notOffered();
    }

    @Override
    public String historyWithdrawal(String openId, long dest, int pageNo, int pageSize) {
        return notOffered();
    }

    @Override
    public String historyTopup(String openId, long dest, int pageNo, int pageSize) {
        return notOffered();
    }

    /** Wallet2: the balances with the numbers of bank cards and of coupons by state. */
    @Override
    public String getWallet(String openId, long userId) {
        Map<String, Object> wallet = store.wallet(userId);
        if (wallet == null) {
            return error("用户不存在。");
        }
        Map<String, Object> view = Store.map("bankcard", store.where("tradeAccounts", "userid", userId).size());
        view.putAll(wallet);
        Map<String, Object> coupons = couponTotals(userId);
        view.put("coupon", coupons.get("status0"));
        view.put("couponUsed", coupons.get("status1"));
        view.put("couponExpired", coupons.get("status_1"));
        return returns(view);
    }

    /** The user's coupons; an unused one past its expiry turns expired (-1). */
    private List<Map<String, Object>> coupons(Long userId) {
        List<Map<String, Object>> coupons = store.where("coupons", "userid", userId);
        Date now = new Date();
        for (Map<String, Object> c : coupons) {
            if (Store.same(c.get("status"), 0) && c.get("expireTime") instanceof Date && ((Date) c.get("expireTime")).before(now)) {
                c.put("status", -1);
            }
        }
        return coupons;
    }

    private Map<String, Object> couponTotals(Long userId) {
        int[] counts = new int[3];
        for (Map<String, Object> c : coupons(userId)) {
            counts[(int) Store.num(c.get("status")) + 1]++;
        }
        return Store.map("status0", counts[1], "status1", counts[2], "status_1", counts[0]);
    }

    @Override
    public String getCouponTotal(String openId, Long userId) {
        return returns(couponTotals(userId));
    }

    /** Coupons of the status and type given (null: any), released between startTime and endTime. */
    @Override
    public String getCoupons(String openId, Long userId, Date endTime, Date startTime, Integer couponType, Integer pageNo, Integer pageSize, Integer status, String mark) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : coupons(userId)) {
            if ((status == null || Store.same(c.get("status"), status)) && (couponType == null || Store.same(c.get("couponType"), couponType))
                    && (startTime == null && endTime == null || Store.between(c.get("releaseTime"), startTime, endTime))) {
                rows.add(c);
            }
        }
        return returns(page(rows, pageNo == null ? DEFAULT_PAGE_NO : pageNo, pageSize == null ? DEFAULT_PAGE_SIZE : pageSize));
    }

    /** An unused coupon becomes its face value in seeds (71), gold (72) or shopping coins (73). */
    @Override
    public String exchangeCoupon(String openId, Long userId, Long couponId, Integer type) {
        Map<String, Object> coupon = store.find("coupons", couponId);
        coupons(userId);
        if (coupon == null || !Store.same(coupon.get("userid"), userId) || !Store.same(coupon.get("status"), 0)) {
            return error("该代金券不能兑换。");
        }
        String target = type == null ? null : type == 71 ? "yjcoin" : type == 72 ? "awardcoin" : type == 73 ? "shoppingcoin" : null;
        if (target == null) {
            return error("不支持的兑换类型。");
        }
        Store.add(store.wallet(userId), target, Store.num(coupon.get("faceValue")));
        coupon.put("status", 1);
        coupon.put("usedTime", new Date());
        return success();
    }

    @Override
    public String exchangeCoins(String openId, long userId, int type, TradeTypes tradeTypes) {
        return notOffered();
    }

    @Override
    public String getTransactionAccounts(String openId, Long userId) {
        return notOffered();
    }

    /** A top-up order of amount to the agent xid, waiting for the agent to confirm the payment. */
    @Override
    public String topup(String openId, long dest, long xid, int amount) {
        Map<String, Object> agent = store.find("agents", xid);
        if (user(dest) == null || agent == null) {
            return error("代理商户不存在。");
        }
        if (amount <= 0) {
            return error("充值数量须大于0。");
        }
        return returns(store.insert("topups", Store.map("userid", dest, "agentId", xid, "agentname", agent.get("name"),
                "quantity", amount, "status", 0, "submitdate", new Date())));
    }

    @Override
    public String historyWithdrawal2(String openId, long dest, Date start, Date end, Integer type, int pageNo, int pageSize) {
        return notOffered();
    }

    @Override
    public String historyTopup2(String openId, long dest, String keyword, int pageNo, int pageSize, Date start, Date end, Date payStart, Date payEnd) {
        return notOffered();
    }

    @Override
    public String historyTrans2(String openId, long dest, int pageNo, int pageSize, int type, String mark, Date startTime, Date endTime, Integer status) {
        return notOffered();
    }

    /** The user's coin collections (HistUserCollectionVo) between the dates; type 0 for all codes. */
    @Override
    public String historyCollection(String openId, long dest, int pageNo, int pageSize, int type, String keyword, Date startTime, Date endTime, Integer status) {
        List<Map<String, Object>> rows = history("collections", dest, "recdate", startTime, endTime, status);
        rows.removeIf(row -> type != 0 && !Store.same(row.get("type"), type));
        return returns(page(rows, pageNo, pageSize));
    }
}
