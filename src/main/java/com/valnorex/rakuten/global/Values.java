/*
 * Holds app-wide constants: dialog ids, crane mode codes with their display names, machine ids,
 * play type and move strings, server JSON result codes and keys, and a check that decides which
 * result codes count as success.
 */
package com.valnorex.rakuten.global;

public class Values {
    public static final String URL_DELIVERY_MAIN = "http://m.daum.net";

    public static final int DIALOG_PAYMENT_ERROR = 1;
    public static final int DIALOG_SOCKET_CONNECTION_ERR=2;
    public static final int DIALOG_EXIT_IN_CONTINUE=3;
    public static final int DIALOG_EXIT_IN_RESERVE=4;
    public static final int DIALOG_ADMIN_LOCK=5;
    public static final int DIALOG_NEED_CP=6;
    public static final int DIALOG_NO_STOCK=7;
    public static final int DIALOG_ABNORMAL_LOCK=8;
    public static final int DIALOG_CHARGE_LOCK_FOR_VIEWER=9;
    public static final int DIALOG_CHARGE_LOCK_FOR_GAMER=10;
    public static final int DIALOG_PRIZE_OUT = 11;
    public static final int DIALOG_CANNOT_PLAY=12;
    public static final int DIALOG_CANCEL_RESERVE=13;

    /**
     * Mode values skip 5 and 11 to 13 but still serve as indexes into CRANE_MODE_STRING.
     */
    public static final int CRANE_MODE_CONTINUE_POPUP = 0;
    public static final int CRANE_MODE_PAUSE = 1;
    public static final int CRANE_MODE_PLAY = 2;
    public static final int CRANE_MODE_COUNTDOWN = 3;
    public static final int CRANE_MODE_PRIZE = 4;
    public static final int CRANE_MODE_READY = 6;
    public static final int CRANE_MODE_WAIT_REQUEST = 7;
    public static final int CRANE_MODE_ERR = 8;
    public static final int CRANE_MODE_RESUME = 9;
    public static final int CRANE_MODE_VIEWER = 10;
    public static final int CRANE_MODE_CANT_PLAY_ANYMORE = 14;
    public static final int CRANE_MODE_COUNTDOWN_READY = 15;

    /**
     * Indexed by the crane mode value, so each mode constant must equal its name's position: READY
     * is 6 and maps to element 6, "READY", while COUNTDOWN_READY is 15, the last of 16 elements.
     * Slot 5 and slots 11 to 13 have names but no matching constant here.
     */
    public static final String[] CRANE_MODE_STRING = {"COTINUE_POPUP", "PAUSE", "PLAY", "COUNTDOWN", "PRIZE", "STATUS 5",
            "READY", "WAIT_REQUEST", "ERR", "RESUME", "VIEWER", "NEXT_TIME", "EVENT_PRIZE_OUT", "LOTTERY_FINISH", "CANT_PLAY_ANYMORE",
            "COUNTDOWN_READY"};

    public static final int ICC_MACHINEID_TIPLEMANSAMA=4;
    public static final int ICC_MACHINEID_DECACURE=5;
    public static final int ICC_MACHINEID_GONE=6;
    public static final int ICC_MACHINEID_CLENA=7;
    public static final int ICC_MACHINEID_POCHITORE=8;
    public static final int ICC_MACHINEID_GEMINI=9;
    public static final int ICC_MACHINEID_RAKUCHALE=22;

    public static final String ICC_PLAY_TYPE_DEFAULT="DEFAULT";
    public static final String ICC_PLAY_TYPE_CLENA="CLENA";
    public static final String ICC_PLAY_TYPE_POCHITORE="POCHITORE";
    public static final String ICC_PLAY_TYPE_JOYSTICK="JOYSTICK";

    public static final String ICC_PLAY_TYPE_GONE="GONE";

    public static final String MOVE_TYPE_LEFT="L";
    public static final String MOVE_TYPE_RIGHT="R";

    // JSON
    public static final int JSON_CODE_OK = 200;
    public static final int JSON_CODE_NO_JOIN = 1301;
    public static final int JSON_CODE_CLOSINGSTORE = 1335;
    /**
     * JSON_CODE_OK_AGREEMENT and JSON_CODE_AGREEMENT share the value 2030, so a switch can use
     * only one of them as a case label.
     */
    public static final int JSON_CODE_OK_AGREEMENT = 2030;
    public static final int JSON_CODE_AGREEMENT = 2030;
    public static final int JSON_CODE_BANACCOUNT = 2040;
    public static final int JSON_CODE_ALREADY_NICK = 1302;
    public static final int JSON_CODE_ALREADY_USERKEY = 1303;
    public static final int JSON_CODE_USERINVALID = 801;
    public static final int JSON_CODE_DIFFERENT_PLATFORM = 2021;
    public static final int JSON_CODE_UNKNOWN_PLATFORM = 2020;
    public static final int JSON_CODE_SNS_NO_JOIN = 2005;
    public static final int JSON_CODE_SNS_AUTH_FAIL = 2006;
    public static final int JSON_CODE_SNS_LINK_OK = 2007;
    public static final int JSON_CODE_SNS_LINK_FAIL = 2008;
    /**
     * Keys read from a server JSON reply: the numeric result code and its message text.
     */
    public static final String JSON_RESULT_CODE = "result";
    public static final String JSON_RESULT_MSG = "message";

    public static final int TIME_LIMIT = 30000;

    public static final int PAGE_UNIT = 30;

    public static final String BRIDGE_NAME="VALNOREX";

    /**
     * Returns true for 200 and for the join, platform and agreement codes listed. A reply of 1301
     * or 2030 is handled as success, while 1302 or 801, for example, returns false.
     */
    public static boolean isSuccessHttp(int status){
        switch (status){
            case JSON_CODE_OK:
            case JSON_CODE_NO_JOIN:
            case JSON_CODE_UNKNOWN_PLATFORM:
            case JSON_CODE_DIFFERENT_PLATFORM:
            case JSON_CODE_OK_AGREEMENT:
                return true;
            default:
                return false;
        }
    }
}
