package com.synetec.evderio.server;

import com.synetec.evderio.webservice.history.HistBonus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: history.ws, the daily bonus rates and bonus records.
 */
class HistBonusWs extends StandInService implements HistBonus {

    HistBonusWs(Store store) {
        super(store);
    }

    /** The daily bonus rate of each day, newest first. */
    @Override
    public String dailyBonus(String openId, int page, int pageSize) {
        List<Map<String, Object>> rows = new ArrayList<>(store.rows("dailyBonus"));
        rows.sort((a, b) -> ((Date) b.get("recdate")).compareTo((Date) a.get("recdate")));
        return returns(page(rows, page, pageSize));
    }

    @Override
    public String yestdayBonus(String openId) {
        return notOffered();
    }

    @Override
    public String todayBonusInvited(String openId, long userId) {
        return notOffered();
    }

    @Override
    public String invitedRecord(String openId, long userId, int page, int pageSize) {
        return notOffered();
    }

    @Override
    public String invitedBonus(String openId, long userId) {
        return notOffered();
    }
}
