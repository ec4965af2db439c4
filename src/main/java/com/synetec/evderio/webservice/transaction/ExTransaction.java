/*
 * Declares operations on a user's extra accounts, each keyed by openId and userId and returning a
 * String. Activation, deletion and purchase are checked with a pay password.
 */
package com.synetec.evderio.webservice.transaction;

public interface ExTransaction {
    String getExtraAccounts(String openId, long userId, int pageNo, int pageSize);

    String getExtraAccounts(String openId, long userId, int type, int pageNo, int pageSize, String keyword);

    String getAccount(String openId, Long accountId, long userId);

    String transferExchange(String openId, long userId, long accountId, double fee, TradeTypes type);

    String getExtraSummation(String openId, long userId);

    String activateExtraAccount(String openId, long userId, long accountId, String payPassword);

    String deleteAccount(String openId, long userId, long accountId, String payPassword);

    String loadPurchaseExtraAccount(String openId, long userId);

    /**
     * Buys the given number of extra accounts, checked with the pay password.
     */
    String purchaseExtraAccount(String openId, long userId, int quantity, String payPassword);

    /**
     * ids is varargs, so a call may pass none or many Long values, which arrive as one array.
     */
    String collectCoins(String openId, long userId, TradeTypes types, boolean flag, Long... ids);
}
