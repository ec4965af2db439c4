/*
 * Declares operations on a user's accounts and awards, each keyed by openId and userId and
 * returning a String. They mirror the extra-account calls of ExTransaction, and add serviceCharge,
 * relatedAccount and the awards queries.
 */
package com.synetec.evderio.webservice.transaction;

import java.util.Date;

public interface YjTransaction {
    /**
     * The two getAccounts overloads differ only by the type filter, which comes before pageNo.
     */
    String getAccounts(String openId, long userId, int type, int pageNo, int pageSize, String keyword);

    String getAccounts(String openId, long userId, int pageNo, int pageSize, String keyword);

    String getAccount(String openId, Long accountId, long userId);

    String transferExchange(String openId, long userId, long accountId, double fee, double serviceCharge, TradeTypes type);

    String getMultiSummation(String openId, long userId);

    String activateAccount(String openId, long userId, long accountId, String payPassword);

    String deleteAccount(String openId, long userId, long accountId, String payPassword);

    String relatedAccount(String openId, long userId, String phoneNo, String payPassword);

    String collectCoins(String openId, long userId, TradeTypes types, boolean flag, Long... ids);

    String getAwards(String openId, long userId, long accountId, int pageNo, int pageSize);

    String getYJAccount(String openId, long userId);

    /**
     * getAwards2 adds a start to end Date range to getAwards.
     */
    String getAwards2(String openId, long userId, long accountId, int pageNo, int pageSize, Date start, Date end);
}
