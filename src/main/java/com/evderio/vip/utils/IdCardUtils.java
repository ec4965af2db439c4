/*
 * A number passes only if it has the 17-digits-plus-check shape, its birth date is a real calendar
 * date, and the weighted check code matches. The constructor normalises input once, so validate
 * can be called repeatedly.
 */
package com.evderio.vip.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 18 位居民身份证号码校验：前 17 位为数字（第 7-14 位为出生日期），第 18 位为按权重算出的校验码（0-9 或 X）。
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final String idcard;

    public IdCardUtils(String idcard) {
        // Null becomes "", which fails the pattern; trimming and upper-casing let " ...x " with a
        // lowercase x pass.
        this.idcard = idcard == null ? "" : idcard.trim().toUpperCase();
    }

    public boolean validate() {
        if (!idcard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        SimpleDateFormat birthday = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 19900230 instead of rolling them into March.
        birthday.setLenient(false);
        try {
            birthday.parse(idcard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The expected code is CHECK_CODES at sum mod 11: remainder 0 gives '1', 2 gives 'X', 10
        // gives '2'.
        return CHECK_CODES.charAt(sum % 11) == idcard.charAt(17);
    }
}
