/*
 * Declares the wallet's money operations, each keyed by openId and returning a String:
 * withdrawals, top-ups, transfers, gold resale, trade accounts, coupons, pay-password upkeep and
 * history queries. Several come in pairs, where the second form takes added parameters or date
 * ranges. Five methods mark openId with @License.
 */
package com.synetec.evderio.webservice.transaction;

import com.synetec.core.annotation.License;

import java.util.Date;

public interface WalletTransaction {

    String loadDataOfWidthdraw(String openId, long userId);

    String addBankCard(String openId, Long userId, String requestCard);

    String cardSupport(String openId);

    /**
     * Withdraws money to the bank card bcId, checked with the pay password.
     */
    String widthdrawal(String openId, long userId, int money, String payPassword, long bcId);

    String topupOrder(String openId, long userId);

    /**
     * Unlike widthdrawal, money here is a String and no pay password is passed; payWay and xboon
     * are taken instead.
     */
    String widthdrawal2(String openId, long userId, int payWay, String money, long bcId, String xboon);

    String transfer(String openId, long userId, long to, String money, int transType, boolean spOrHis, String xboon);

    String getTransferReceiver(String openId, long userId, String account);

    /**
     * Finds the receiver by mkId, where getTransferReceiver uses an account string.
     */
    String getTransferReceiver2(String openId, long userId, long mkId);

    String transfer2(@License String openId, long userId, long to, String money, int transType, boolean spOrHis, String xboon, String transDesc);

    /**
     * Resale is given in whole units, paid to tradeAccountId and checked with the pay password and
     * the verification code.
     */
    String resaleGold(String openId, long userId, int money, String password, long tradeAccountId, String vcode);

    /**
     * confirmResaleGold, cancelResaleGold and getResaleGoldRecord address a resale by orderId,
     * each as a nullable Long.
     */
    String confirmResaleGold(String openId,Long orderId,Long userId, String pharse);

    String cancelResaleGold(String openId,Long orderId, Long userId);

    String getResaleGoldRecord(String openId,Long orderId, Long userId);

    String addTradeAccount(String openId, Long userId, String account, Integer type, String info);
    String getAllTradeAccounts(String openId, Long userId);

    /**
     * deleteTradeAccount takes only tradeAccountId, with no userId, unlike defaultTradeAccount.
     */
    String deleteTradeAccount(String openId,Long tradeAccountId);
    String defaultTradeAccount(String openId, Long userId,Long tradeAccountId);

    String loadDataOfResaleGold(String openId,long userId);
    /**
     * historyResaleGold filters by a startTime to endTime range and a nullable Integer status, and
     * pages with pageNo and pageSize.
     */
    String historyResaleGold(String openId, long userId, Date startTime, Date endTime, Integer status,int pageNo, int pageSize);

    String setAutoCollection(String openId, Long userId, Integer autoCollection);

    /**
     * The short form takes only the new payPassword; the full form below also takes oldPayPassword
     * and pageStyle.
     */
    String updatePayPassword(String openId, long userId, String payPassword);

    /**
     * The full form of updatePayPassword also takes the account's real name, ID number, the mobile
     * or email the verification code goes to, and the code.
     */
    String updatePayPassword(String openId, long userId, String oldPayPassword, String newPayPassword, int pageStyle, String accountName, String idcard, String receiver, String vcode);

    String verifyPayPassword(String openId, long userId, String payPassword);

    /**
     * historyTrans and historyTransaction take the same ints in a different order: pageNo,
     * pageSize, type versus type, pageNo, pageSize.
     */
    String historyTrans(String openId, long userId, int pageNo, int pageSize, int type, String mark);
    String historyTransaction(String openId, long userId, int type, int pageNo, int pageSize);

    String historyWithdrawal(String openId, long dest, int pageNo, int pageSize);
    String historyTopup(String openId, long dest, int pageNo, int pageSize);

    String getWallet(String openId, long userId);
    String getCouponTotal(String openId,Long userId);
    /**
     * In getCoupons, endTime comes before startTime, the reverse of historyResaleGold and
     * historyTrans2.
     */
    String getCoupons(String openId,Long userId, Date endTime, Date startTime, Integer couponType,Integer pageNo, Integer pageSize,Integer status, String mark);
    String exchangeCoupon(String openId,Long userId, Long couponId, Integer type);

    String exchangeCoins(String openId, long userId, int type, TradeTypes tradeTypes);

    String getTransactionAccounts(@License String openId, Long userId);

    String topup(String openId, long dest, long xid, int amount);

    /**
     * The second-form histories add Date bounds; historyTopup2 has two ranges, start to end and
     * payStart to payEnd.
     */
    String historyWithdrawal2(@License String openId, long dest, Date start, Date end, Integer type, int pageNo, int pageSize);

    String historyTopup2(@License String openId, long dest, String keyword, int pageNo, int pageSize, Date start, Date end, Date payStart, Date payEnd);

    String historyTrans2(@License String openId, long dest, int pageNo, int pageSize, int type, String mark, Date startTime, Date endTime, Integer status);

    String historyCollection(String openId, long dest, int pageNo, int pageSize, int type, String keyword, Date startTime, Date endTime, Integer status);
}
