/*
 * Robolectric tests of the debug info screen. They cover reaching it from the lobby's debug button
 * on a debuggable build and switching the app language there, and the purchase button, which
 * starts a purchase only once an item id is typed. They also cover the login bonus debug switch,
 * which shortens the wait before a bonus is due.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** J18 the debug info screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugInfoTest {

    @Before
    public void setUp() throws Exception {
        // Clears the Prefs and Globals singletons, so stored values from earlier tests do not
        // carry over.
        AppDriver.freshProcess();
    }

    @After
    public void tearDown() {
        LoginBonusDate.setDebugMode(false); // static: do not leak into later tests
    }

    @Test
    public void webTabDebugButtonOpensDebugScreenWhoseLanguageButtonsSwitchTheLanguage() throws Exception {
        // isEnabelViewDebugInfo() asks for a debuggable build
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // startToLobby starts a backend only when none exists, so starting one here keeps an
        // earlier test's server from being reused.
        AppDriver.startBackend();
        Activity_Main lobby = AppDriver.startToLobby("k1");
        // This menu button selects the pager page that holds the debug button; the pump lets that
        // page's fragment build its view.
        lobby.findViewById(R.id.main_menu2).performClick();
        AppDriver.pump(200);
        ViewPager pager = lobby.findViewById(R.id.main_pager);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        View button = page.findViewById(R.id.btn_debug_info);
        // Visible only because the debuggable flag was set at the start of the test.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // next launches the activity that the click asked to start, just as the system would.
        Activity_Debug_Info debug = (Activity_Debug_Info) AppDriver.next(lobby);

        assertEquals(DebugInfo.getLogText(), ((TextView) debug.findViewById(R.id.tvDebugInfo)).getText().toString());
        TextView lang = debug.findViewById(R.id.tvCurrentLang);
        // The current text is the failure message, and the shown value begins with the language
        // code.
        assertTrue(lang.getText().toString(), lang.getText().toString().startsWith("ja/"));
        debug.findViewById(R.id.btZhHant).performClick();
        assertTrue(lang.getText().toString(), lang.getText().toString().startsWith("zh-cmn-hant/"));
        // The choice is stored as the user's language, and localized strings then resolve in
        // Traditional Chinese.
        assertEquals(LangUtil.SUPPORT_LANG.zhHant, LangUtil.getUserSettingLang());
        assertEquals("關閉", MLString.localized("#close"));
        debug.findViewById(R.id.btJa).performClick();
        assertTrue(lang.getText().toString().startsWith("ja/"));
        assertEquals("閉じる", MLString.localized("#close"));
    }

    @Test
    public void purchaseButtonStartsNothingWithoutAnItemId() {
        Activity_Debug_Info debug = openDebug();
        String log = DebugInfo.getLogText();
        // With the item id field empty, the click must start no activity and add nothing to the
        // log.
        debug.findViewById(R.id.bt_purchase).performClick();
        assertNull(shadowOf(debug).getNextStartedActivity());
        assertEquals(log, DebugInfo.getLogText());

        ((EditText) debug.findViewById(R.id.text_purchase_id)).setText("point_500");
        debug.findViewById(R.id.bt_purchase).performClick();
        Intent started = shadowOf(debug).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), started.getComponent().getClassName());
        // The typed id reaches the purchase screen as its item id extra.
        assertEquals("point_500", started.getStringExtra(Activity_Purchase.PURCHASE_ITEM_ID_KEY));
    }

    @Test
    public void bonusDebugSwitchMakesTheBonusDueAfterThreeMinutes() {
        // the bonus was received five minutes ago, today, as the app stores and restores it
        JsonDeserializer<LocalDate> day = (j, t, c) -> LocalDate.parse(j.getAsString());
        JsonDeserializer<LocalDateTime> time = (j, t, c) -> LocalDateTime.parse(j.getAsString());
        Gson gson = new GsonBuilder().registerTypeAdapter(LocalDate.class, day).registerTypeAdapter(LocalDateTime.class, time).create();
        Prefs.getInstance().setLoginBonusDate(gson.fromJson("{\"lastDateBonus\":\"" + LocalDate.now()
                + "\",\"lastTimeBonus\":\"" + LocalDateTime.now().minusMinutes(5) + "\"}", LoginBonusDate.class));
        LoginBonusDate received = Prefs.getInstance().getLoginBonusDate();
        // Received today, so the normal rule says the bonus is not due yet.
        assertFalse(received.needReceive());

        Activity_Debug_Info debug = openDebug();
        Switch debugSwitch = debug.findViewById(R.id.loginBonusIsDebug);
        debugSwitch.performClick();
        // In debug mode only three minutes must pass, and five already have, so the same stored
        // object becomes due.
        assertTrue(received.needReceive());
        assertFalse(new LoginBonusDate().needReceive()); // just received: not due yet
        debugSwitch.performClick();
        // Turning the switch off brings back the normal rule.
        assertFalse(received.needReceive());
    }

    /** The debug screen with the intent the web tab's debug button sends. */
    private static Activity_Debug_Info openDebug() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Debug_Info.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return AppDriver.launch(Activity_Debug_Info.class, intent);
    }
}
