/*
 * Wraps one SharedPreferences file for the whole process and holds login credentials, OAuth state,
 * user profile and app settings, plus an in-memory ticket list that is never persisted. init must
 * be called once with a Context before getInstance returns anything other than null. Every setter
 * writes through the one shared editor and commits synchronously before returning. Getters return
 * a fixed default ("", 0, false, or a fallback enum) when a key has never been written. The login
 * bonus dates are stored as JSON through a Gson instance whose adapters turn java.time values into
 * text.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.time.LocalDate;
import java.time.LocalDateTime;

import java.util.ArrayList;

public class Prefs {
    public static final String PREF_KEY_LINK = "PREF_KEY_LINK";
    public static final String PREF_KEY = "RCATCH";
    private static final String PREF_KEY_PHPSESSID = "PREF_KEY_PHPSESSID";

    /**
     * Mode passed to getSharedPreferences when the file is opened in the constructor.
     */
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;


    private final String PREF_USER_ID = "PREF_USER_ID";
    private final String PREF_USER_KEY = "PREF_USER_KEY";
    private final String PREF_USER_NICK = "PREF_USER_NICK";
    private final String PREF_USER_CP = "PREF_USER_CP";
    private final String PREF_KEY_VIBE_PETTERN = "PREF_KEY_VIBE_PETTERN";
    private final String PREF_KEY_SOUND_MUTE = "PREF_KEY_SOUND_MUTE";
    private final String PREF_KEY_MAIL_ADDRESS = "PREF_KEY_MAIL_ADDRESS";
    private final String PREF_KEY_DIGITS_PHONE_NUMBER = "PREF_KEY_DIGITS_PHONE_NUMBER";
    private final String PREF_KEY_AUTO_LOGIN = "PREF_KEY_AUTO_LOGIN";
    private final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
    private final String PREF_KEY_OAUTH_LOGIN_TYPE = "PREF_KEY_OAUTH_LOGIN_TYPE";
    private final String PREF_KEY_OAUTH_TOKEN = "PREF_KEY_OAUTH_TOKEN";
    private final String PREF_KEY_ID_TOKEN = "PREF_KEY_ID_TOKEN";
    private final String PREF_KEY_OAUTH_PROVIDER_ID = "PREF_KEY_OAUTH_PROVIDER_ID";
    private final String PREF_KEY_OAUTH_PROVIDER_SECRET = "PREF_KEY_OAUTH_PROVIDER_SECRET";
    private final String PREF_KEY_WEBVIEW_URL = "PREF_KEY_WEBVIEW_URL";
    private final String PREF_KEY_PRIZELIST_INDEX = "PREF_KEY_PRIZELIST_INDEX";

    private final String PREF_KEY_USER_LANG = "PREF_KEY_USER_LANG";
    private final String PREF_KEY_USER_COUNTRY = "PREF_KEY_USER_COUNTRY";

    private final String PREF_KEY_BILLING_ITEM_ID = "PREF_KEY_BILLING_ITEM_ID";

    private final String PREF_KEY_BILLING_USER_ID = "PREF_KEY_BILLING_USER_ID";

    private final String PREF_KEY_BILLING_FLAG = "PREF_KEY_BILLING_FLAG";
    private final String PREF_KEY_PENDING_BILLING_FLAG = "PREF_KEY_BILLING_FLAG";

    private final String PREF_KEY_ADID = "PREF_KEY_ADID";

    private final String PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY = "PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY";

    private final String PREF_KEY_REQUESTED_PUSH_PERMISSION = "PREF_KEY_REQUESTED_PUSH_PERMISSION";

    private final String PREF_KEY_LOGIN_BONUS_DATE = "PREF_KEY_LOGIN_BONUS_DATE";



    /**
     * Static and set by the constructor, so all reads use the file opened by the first init call.
     */
    private static SharedPreferences pref;

    private static Prefs inst;
    /**
     * A single editor is reused for every write; each setter commits straight after its put.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Held in memory only and replaced as a whole by setUserTicketList; it starts empty for each
     * new instance.
     */
    ArrayList<PlayTicketInfo> playTicketInfoList = new ArrayList<>();

    /**
     * Returns null until init has run.
     */
    public static Prefs getInstance() {
        return inst;
    }

    /**
     * Only the first call creates the instance; a Context passed on later calls is ignored.
     */
    public static void init(Context context) {
        if(inst == null) {
            inst = new Prefs(context);
        }
    }

    private Prefs(Context context) {
        pref = context.getSharedPreferences(PREF_KEY, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Removes every key in the preferences file, not only the login data; the in-memory ticket
     * list is left as it is.
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }

    /**
     * Resets five OAuth values: the login type to NONE (id 0) and the token, provider ID, provider
     * secret and ID token to "". Each setter commits on its own.
     */
    public void clearOAuthLogin() {
        setOAuthLogin(SNSLoginType.NONE);
        setAccessToken("");
        setOAuthProviderID("");
        setOAuthProviderSecret("");
        setIdToken("");
    }

    public String getADID() {
        return pref.getString(PREF_KEY_ADID, "");
    }

    public String getAccessToken() {
        return pref.getString(PREF_KEY_OAUTH_TOKEN, "");
    }

    public boolean getAutoLoginFlag() {
        return pref.getBoolean(PREF_KEY_AUTO_LOGIN, false);
    }

    /**
     * Copies up to the first three entries in list order, and fewer when the list is shorter. The
     * loop variable is not used; count both indexes the list and stops the loop.
     */
    public ArrayList<PlayTicketInfo> getFirst3Ticket() {
        ArrayList<PlayTicketInfo> multiPlayTicketInfoList = new ArrayList<>();
        int count = 0;

        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {

            if (count == 3) {
                break;
            }

            multiPlayTicketInfoList.add(playTicketInfoList.get(count));
            count++;
        }

        return multiPlayTicketInfoList;
    }

    public String getIdToken() {
        return pref.getString(PREF_KEY_ID_TOKEN, "");
    }

    public Boolean getLink() {
        return pref.getBoolean(Prefs.PREF_KEY_LINK, false);
    }

    /**
     * An absent or empty stored value gives a new LoginBonusDate; otherwise the JSON is parsed
     * with the same Gson setup that setLoginBonusDate used to write it.
     */
    public @NonNull
    LoginBonusDate getLoginBonusDate() {
        String json = pref.getString(PREF_KEY_LOGIN_BONUS_DATE, "");
        if (!TextUtils.isEmpty(json)){
            Gson gson = createDateGson();
            return gson.fromJson(json, LoginBonusDate.class);
        } else {
            return new LoginBonusDate();
        }
    }

    public String getMailAddress() {
        return pref.getString(PREF_KEY_MAIL_ADDRESS, "");
    }

    public SNSLoginType getOAuthLoginType() {
        // The default 0 and any id that matches no constant both come back as NONE through
        // SNSLoginType.valueOf(int).
        return SNSLoginType.valueOf(pref.getInt(PREF_KEY_OAUTH_LOGIN_TYPE, 0));
    }

    public String getOAuthProviderID() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_ID, "");
    }

    public String getOAuthProviderSecret() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_SECRET, "");
    }

    public String getPHPSESSID() {
        return pref.getString(PREF_KEY_PHPSESSID, "");
    }

    public String getPassword() {
        return pref.getString(PREF_KEY_PASSWORD, "");
    }

    public int getPrizeListIndex() {
        return pref.getInt(PREF_KEY_PRIZELIST_INDEX, 0);
    }

    public boolean getRequestedPermission() {
        return pref.getBoolean(PREF_KEY_REQUESTED_PUSH_PERMISSION, false);
    }


    public String getSimpleLoginKey() {
        return pref.getString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, "");
    }

    public boolean getSoundMute() {
        return pref.getBoolean(PREF_KEY_SOUND_MUTE, false);
    }

    /**
     * Adds up num over every entry after the first three, covering the entries getFirst3Ticket
     * leaves out. Example: nums [2,1,4,5,3] give 5+3 = 8; a list of three or fewer gives 0.
     */
    public int getTicketlater3Count() {
        int total = 0;
        int count = 0;

        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {

            if (count < 3) {
                count++;
                continue;
            }

            total += playTicketInfo.num;
        }

        return total;
    }

    public int getUserCP() {
        return pref.getInt(PREF_USER_CP, 0);
    }

    public SUPPORT_COUNTRY getUserCountry() {
        // Reads the stored integer country code, 0 when unset, and passes it to
        // SUPPORT_COUNTRY.codeToEnum.
        return SUPPORT_COUNTRY.codeToEnum(pref.getInt(PREF_KEY_USER_COUNTRY, 0));
    }

    public int getUserId() {
        return pref.getInt(PREF_USER_ID, 0);
    }

    public String getUserKey() {
        return pref.getString(PREF_USER_KEY, "");
    }

    public LangUtil.SUPPORT_LANG getUserLang() {
        String lang = pref.getString(PREF_KEY_USER_LANG, "");
        // An unset value maps to unknown without calling toEnum; otherwise the text is the
        // toString form written by setUserLang.
        return lang.isEmpty() ? LangUtil.SUPPORT_LANG.unknown : LangUtil.SUPPORT_LANG.toEnum(lang);
    }

    public String getUserNick() {
        return pref.getString(PREF_USER_NICK, "");
    }

    /**
     * Adds num over every entry; an empty list gives 0.
     */
    public int getUserTicketCount() {
        int total = 0;

        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {
            total += playTicketInfo.num;
        }

        return total;
    }

    /**
     * Returns the live list held by this instance, so changes made by the caller show up in the
     * count methods.
     */
    public ArrayList<PlayTicketInfo> getUserTicketList() {
        return playTicketInfoList;
    }

    /**
     * Defaults to 1 when no pattern has been saved.
     */
    public int getVibePettern() {
        return pref.getInt(PREF_KEY_VIBE_PETTERN, 1);
    }

    public String getWebViewUrl() {
        return pref.getString(PREF_KEY_WEBVIEW_URL, "");
    }

    public void setADID(String adid) {
        editor.putString(PREF_KEY_ADID, adid);
        editor.commit();
    }

    public void setAccessToken(String accessToken) {
        editor.putString(PREF_KEY_OAUTH_TOKEN, accessToken);
        editor.commit();
    }

    public void setAutoLoginFlag(boolean autoLogin) {
        editor.putBoolean(PREF_KEY_AUTO_LOGIN, autoLogin);
        editor.commit();
    }

    /**
     * A null or empty number is ignored, so the previously stored value stays in place.
     */
    public void setDigitsPhoneNumber(String digitsPhoneNumber) {
        if (!TextUtils.isEmpty(digitsPhoneNumber)){
            editor.putString(PREF_KEY_DIGITS_PHONE_NUMBER, digitsPhoneNumber);
            editor.commit();
        }
    }

    public void setIdToken(String idToken) {
        editor.putString(PREF_KEY_ID_TOKEN, idToken);
        editor.commit();
    }

    public void setLink(boolean isLink) {
        editor.putBoolean(Prefs.PREF_KEY_LINK, isLink);
        editor.commit();
    }

    /**
     * Must use the same Gson setup as getLoginBonusDate so the date text written here can be
     * parsed back.
     */
    public void setLoginBonusDate(@NonNull LoginBonusDate loginBonusDate) {
        Gson gson = createDateGson();
        String json = gson.toJson(loginBonusDate);
        editor.putString(PREF_KEY_LOGIN_BONUS_DATE, json);
        editor.commit();
    }

    /**
     * LoginBonusDate の日付は ISO 形式の文字列で保存する(java.time の内部フィールドは
     * リフレクションで読めない JVM があるため)。
     */
    private static Gson createDateGson() {
        // Each java.time type gets a matching serializer and deserializer; toString and parse
        // round-trip the same ISO text.
        return new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, (JsonSerializer<LocalDate>) (src, type, ctx) -> new JsonPrimitive(src.toString()))
                .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (json, type, ctx) -> LocalDate.parse(json.getAsString()))
                .registerTypeAdapter(LocalDateTime.class, (JsonSerializer<LocalDateTime>) (src, type, ctx) -> new JsonPrimitive(src.toString()))
                .registerTypeAdapter(LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (json, type, ctx) -> LocalDateTime.parse(json.getAsString()))
                .create();
    }

    public void setMailAddress(String email) {
        editor.putString(PREF_KEY_MAIL_ADDRESS, email);
        editor.commit();
    }

    public void setOAuthLogin(SNSLoginType type) {
        // Stores the enum's numeric id rather than its name; getOAuthLoginType turns it back into
        // a constant.
        editor.putInt(PREF_KEY_OAUTH_LOGIN_TYPE, type.getId());
        editor.commit();
    }

    public void setOAuthProviderID(String id) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_ID, id);
        editor.commit();
    }

    public void setOAuthProviderSecret(String secret) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_SECRET, secret);
        editor.commit();
    }

    public void setPHPSESSID(String phpSession) {
        editor.putString(PREF_KEY_PHPSESSID, phpSession);
        editor.commit();
    }

    public void setPassword(String password) {
        editor.putString(PREF_KEY_PASSWORD, password);
        editor.commit();
    }

    public void setPrizeListIndex(int index) {
        editor.putInt(PREF_KEY_PRIZELIST_INDEX, index);
        editor.commit();
    }

    /**
     * Can only set the flag to true; it goes back to false only when clear empties the file.
     */
    public void setRequestedPermission() {
        editor.putBoolean(PREF_KEY_REQUESTED_PUSH_PERMISSION, true);
        editor.commit();
    }

    public void setSimpleLoginKey(String simpleLoginKey) {
        editor.putString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, simpleLoginKey);
        editor.commit();
    }

    public void setSoundMute(boolean isMute) {
        editor.putBoolean(PREF_KEY_SOUND_MUTE, isMute);
        editor.commit();
    }

    public void setUserCP(int cp) {
        editor.putInt(PREF_USER_CP, cp);
        editor.commit();
    }

    public void setUserCountry(SUPPORT_COUNTRY country) {
        // Stores the numeric country code that getUserCountry converts back to the enum.
        editor.putInt(PREF_KEY_USER_COUNTRY, country.getCountryCode());
        editor.commit();
    }

    public void setUserId(int user_id) {
        editor.putInt(PREF_USER_ID, user_id);
        editor.commit();
    }

    public void setUserKey(String key) {
        editor.putString(PREF_USER_KEY, key);
        editor.commit();
    }

    public void setUserLang(LangUtil.SUPPORT_LANG lang) {
        // Stored as the enum's toString text, which getUserLang hands to toEnum.
        editor.putString(PREF_KEY_USER_LANG, lang.toString());
        editor.commit();
    }

    public void setUserNick(String nick) {
        editor.putString(PREF_USER_NICK, nick);
        editor.commit();
    }

    /**
     * Keeps the given list reference and does not copy it, so later changes by the caller affect
     * the ticket counts.
     */
    public void setUserTicketList(ArrayList<PlayTicketInfo> userTicketList) {
        this.playTicketInfoList = userTicketList;
    }

    public void setVibePettern(int i) {
        // The remainder keeps non-negative input in 0..2, e.g. 4 becomes 1 and 3 becomes 0. Java's
        // % keeps the sign, so -1 stays -1.
        i = i % 3;
        editor.putInt(PREF_KEY_VIBE_PETTERN, i);
        editor.commit();
    }

    public void setWebViewUrl(String webViewUrl) {
        editor.putString(PREF_KEY_WEBVIEW_URL, webViewUrl);
        editor.commit();
    }

}
