/*
 * Lists the login providers, each with the numeric id used when the login type is saved, and maps
 * an id back to a constant or to a lowercase provider name.
 */
package com.valnorex.rakuten.global;

public enum SNSLoginType {
    NONE(0),
    LINE(1),
    FACE_BOOK(2),
    GOOGLE(3),
    TWITTER(4),
    YAHOO(5),
    COG(6),
    APPLE(7),
    CID(8);

    private final int id;

    SNSLoginType(int id) {
        this.id = id;
    }

    public int getId() { return this.id; }

    /**
     * Searches all constants in turn; an id that matches none of them gives NONE.
     */
    public static SNSLoginType valueOf(int id) {
        for(SNSLoginType e: SNSLoginType.values()) {
            if(e.getId() == id) {
                return e;
            }
        }

        // default
        return NONE;
    }

    String[] providerName  = {"", "line", "facebook", "google", "twitter", "yahoo", "cog", "apple", "cid"};

    /**
     * Indexes providerName by id, so the array order has to follow the ids 0 to 8; NONE gives "".
     */
    public String getProviderName() {
        return providerName[getId()];
    }

}
