/*
 * Maps the server's numeric country codes to constants, with unknown as the fallback.
 */
package com.valnorex.rakuten.utils;

/**
 * ユーザーの国(サーバーの user_country の値)
 */
public enum SUPPORT_COUNTRY {
    unknown(0),
    japan(81),
    taiwan(886);

    private final int countryCode;

    SUPPORT_COUNTRY(int countryCode) {
        this.countryCode = countryCode;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /**
     * 該当しないコードは unknown
     */
    public static SUPPORT_COUNTRY codeToEnum(int code) {
        // Linear scan over the constants, so 886 gives taiwan, while 1 matches nothing and gives
        // unknown.
        for (SUPPORT_COUNTRY c : values()) {
            if (c.countryCode == code) return c;
        }
        return unknown;
    }

    @Override
    public String toString() {
        // Prints as, for example, "japan(81)", so callers that need the bare name must use name().
        return name() + "(" + countryCode + ")";
    }
}
