/*
 * Declares bonus-history queries, each keyed by openId and returning a String; dailyBonus and
 * invitedRecord page with page and pageSize.
 */
package com.synetec.evderio.webservice.history;

public interface HistBonus {
    String dailyBonus(String openId, int page, int pageSize);

    String yestdayBonus(String openId);

    String todayBonusInvited(String openId, long userId);

    String invitedRecord(String openId, long userId, int page, int pageSize);

    String invitedBonus(String openId, long userId);
}
