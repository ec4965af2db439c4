/*
 * Serializable holder of bonus figures, with two getters that turn the stored numbers into display
 * text.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

public class Bonus implements Serializable {

    private Float bonus;
    private Float lastBonus;
    private Integer invited;
    private Integer quantity;

    public Float getBonus() {
        return bonus;
    }

    public void setBonus(Float bonus) {
        this.bonus = bonus;
    }

    public Float getLastBonus() {
        return lastBonus;
    }
    
    /**
     * Formats with two decimals in the default locale, so 3.5 gives "3.50"; when no last bonus is
     * set it returns null rather than text.
     */
    public String getLastBonusText() {
    	return lastBonus == null ? null : String.format("%.2f", lastBonus);
    }

    public void setLastBonus(Float lastBonus) {
        this.lastBonus = lastBonus;
    }

    /**
     * Returns text, not the stored Integer: 5 gives "5", and an unset count gives the string
     * "null" through String.valueOf(Object).
     */
    public String getInvited() {
        return String.valueOf(invited);
    }

    public void setInvited(Integer invited) {
        this.invited = invited;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
