package com.synetec.evderio.server;

import com.synetec.evderio.webservice.history.HistBonus;

import java.time.LocalDate;
import java.time.ZoneId;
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

    /** Bonus: yesterday's rate (bonus) and the day before's (lastBonus). */
    @Override
    public String yestdayBonus(String openId) {
        return returns(Store.map("bonus", rateOn(-1), "lastBonus", rateOn(-2)));
    }

    private double rateOn(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        for (Map<String, Object> row : store.rows("dailyBonus")) {
            if (((Date) row.get("recdate")).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                return Store.num(row.get("bonus"));
            }
        }
        return 0;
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
