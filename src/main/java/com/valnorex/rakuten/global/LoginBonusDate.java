package com.valnorex.rakuten.global;

import mh.f_2;
import mh.g;

import qh.b_2;

/**
 * Tracks when the login bonus was last received; isDebug is static, so debug mode applies to every
 * instance.
 */
public class LoginBonusDate {
    private static boolean isDebug = false;
    private static final long CHECK_INTERVAL_MINUTES = 3L;

    private f_2 lastDateBonus;
    private g lastTimeBonus;

    /**
     * Sets both stamps the same way received() does, so a new instance starts out as just
     * received.
     */
    public LoginBonusDate() {
        lastDateBonus = f_2.z0();
        lastTimeBonus = g.w0();
    }

    public static void setDebugMode(boolean isDebugMode){
        isDebug = isDebugMode;
    }

    public boolean needReceive(){
        if(isDebug) {
            g now = g.w0();
            // In debug mode it is due once the MINUTES amount from lastTimeBonus to now reaches
            // CHECK_INTERVAL_MINUTES (3).
            return lastTimeBonus.d(now, b_2.MINUTES) >= CHECK_INTERVAL_MINUTES;
        }else {
            f_2 now = f_2.z0();
            return lastDateBonus != null ? now.r0(lastDateBonus) > 0 : now.toEpochDay() > lastDateBonus.toEpochDay();
        }
    }

    public void received(){
        lastDateBonus = f_2.z0();
        lastTimeBonus = g.w0();
    }
}
