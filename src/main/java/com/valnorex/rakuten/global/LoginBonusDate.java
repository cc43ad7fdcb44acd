/*
 * Records when a login bonus was last received and reports whether another is due. Normally a
 * bonus is due once the calendar date is later than the last one; in debug mode, once at least
 * three minutes have passed. The constructor stamps the current time, so a new instance is not due
 * until then.
 */
package com.valnorex.rakuten.global;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class LoginBonusDate {
    private static boolean isDebug = false;
    private static final long CHECK_INTERVAL_MINUTES = 3L;

    private LocalDate lastDateBonus;
    private LocalDateTime lastTimeBonus;

    public LoginBonusDate() {
        lastDateBonus = LocalDate.now();
        lastTimeBonus = LocalDateTime.now();
    }

    public static void setDebugMode(boolean isDebugMode){
        isDebug = isDebugMode;
    }

    public boolean needReceive(){
        if(isDebug) {
            LocalDateTime now = LocalDateTime.now();
            return lastTimeBonus.until(now, ChronoUnit.MINUTES) >= CHECK_INTERVAL_MINUTES;
        }else {
            LocalDate now = LocalDate.now();
            // A missing stamp (e.g. restored from JSON without it) counts as due.
            return lastDateBonus != null ? now.compareTo(lastDateBonus) > 0 : true;
        }
    }

    public void received(){
        lastDateBonus = LocalDate.now();
        lastTimeBonus = LocalDateTime.now();
    }
}
