/*
 * Clamps the text of a NumberKayboard2 to an optional range by overriding changeValue, which
 * rewrites the given buffer in place and returns it; setMaxValue and setMinValue set the bounds.
 */
package com.evderio.vip.android.keyboard;

import android.app.Activity;

public class RangeNumberKayboard extends NumberKayboard2 {

    /**
     * A value of -1 marks a bound as unset, so -1 itself cannot be used as a limit.
     */
    private float maxValue = -1;
    private float minValue = -1;

    public RangeNumberKayboard(Activity activity) {
        super(activity);
    }

    public NumberKayboard2 setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }
    
    public NumberKayboard2 setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    /**
     * Text that does not parse, such as an empty buffer, keeps value at -1 and is left unchanged,
     * as is a parsed -1. A clamped value is written as the bound's integer part: with maxValue
     * 99.5, "120" becomes "99", and with minValue 10, "5" becomes "10". The minimum check runs
     * after the maximum check, on the possibly rewritten text.
     */
    @Override
    public StringBuffer changeValue(StringBuffer target) {
        if (maxValue != -1) {
            float value = -1;
            try {
                value = Float.parseFloat(target.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != -1 && value > maxValue) {
                target.delete(0, target.length());
                target.append((int) maxValue);
            }
        }

        if (minValue != -1) {
            float value = -1;
            try {
                value = Float.parseFloat(target.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != -1 && value < minValue) {
                target.delete(0, target.length());
                target.append((int) minValue);
            }
        }

        return target;
    }

}
