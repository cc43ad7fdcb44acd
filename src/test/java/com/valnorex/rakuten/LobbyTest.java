package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.utils.LangUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J8: the lobby (Activity_Main) after login: footer pages and intents into it, Back to exit, the user point refresh. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private static final int[] MENUS = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5};
    private static final int[] IMAGES = {R.id.main_menu1_img, R.id.main_menu2_img, R.id.main_menu3_img, R.id.main_menu4_img, R.id.main_menu5_img};
    private static final int[] ON = {R.drawable.footer_btn_on_news, R.drawable.footer_btn_on_charge,
            R.drawable.footer_btn_on_prizelist, R.drawable.footer_btn_on_mypage, R.drawable.footer_btn_on_support};
    private static final int[] OFF = {R.drawable.footer_btn_off_news, R.drawable.footer_btn_off_charge,
            R.drawable.footer_btn_off_prizelist, R.drawable.footer_btn_off_mypage, R.drawable.footer_btn_off_support};

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
    }

    @Test
    public void footerAndIntentsShowEachPageBackTwiceExits() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        assertShows(lobby, Activity_Main.SHOW_PRIZE_LIST);

        tap(lobby, 0);
        assertShows(lobby, 0);
        assertEquals(topUrl("/news"), shadowOf(web(lobby, 0)).getLastLoadedUrl());
        tap(lobby, 4);
        assertShows(lobby, 4);
        assertEquals(topUrl("/support"), shadowOf(web(lobby, 4)).getLastLoadedUrl());
        tap(lobby, 2);
        assertShows(lobby, 2);

        // an intent into the running lobby (singleTask): the footer page it names
        AppDriver.bringToFront(lobby, Activity_Main.createIntentShowFooter(lobby, Activity_Main.SHOW_MY_PAGE));
        AppDriver.pump(200);
        assertShows(lobby, Activity_Main.SHOW_MY_PAGE);
        assertEquals(topUrl("/mypage"), shadowOf(web(lobby, 3)).getLastLoadedUrl());

        // the page's own buttons: back on a deeper page with history, reload on its top page
        WebView mypage = web(lobby, 3);
        View back = page(lobby, 3).findViewById(R.id.back_btn), reload = page(lobby, 3).findViewById(R.id.reload_btn);
        shadowOf(mypage).pushEntryToHistory(topUrl("/mypage"));
        shadowOf(mypage).pushEntryToHistory(topUrl("/mypage/history")); // the user followed a link in the page
        shadowOf(mypage).getWebViewClient().onPageFinished(mypage, topUrl("/mypage/history"));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, reload.getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(mypage).getGoBackInvocations());
        shadowOf(mypage).getWebViewClient().onPageFinished(mypage, topUrl("/mypage"));
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        assertEquals(1, shadowOf(mypage).getReloadInvocations());

        // Back: first the web page's own history, then a warning, then a second press in time exits
        shadowOf(mypage).pushEntryToHistory(topUrl("/mypage/history"));
        int toasts = ShadowToast.shownToastCount();

        lobby.onBackPressed();
        assertEquals(2, shadowOf(mypage).getGoBackInvocations());
        assertEquals(toasts, ShadowToast.shownToastCount());

        lobby.onBackPressed();
        assertEquals(MLString.localized("#main_finish"), ShadowToast.getTextOfLatestToast());
        assertFalse(lobby.isFinishing());

        Thread.sleep(2000); // the second press came too late: it only warns again
        lobby.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(lobby.isFinishing());

        lobby.onBackPressed();
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void userPointRefreshStoresTheServersBalance() throws Exception {
        Activity_Main lobby = AppDriver.startToLobby("k1");
        assertEquals(1200, Prefs.getInstance().getUserCP());
        AppDriver.backend.user(1).addProperty("user_point", 345);

        // On a web tab the page's file input opens a picker; the user comes back without a file.
        tap(lobby, 3);
        WebView mypage = web(lobby, 3);
        Uri[][] answer = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = v -> answer[0] = v;
        assertTrue(shadowOf(mypage).getWebChromeClient().onShowFileChooser(mypage, callback, new PickOne()));
        ShadowActivity.IntentForResult picker = shadowOf(lobby).getNextStartedActivityForResult();
        shadowOf(lobby).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        AppDriver.pump(500);

        assertNull(answer[0]); // the page is told no file was chosen
        // the picker comes back OK but without a file: the page is answered all the same
        answer[0] = new Uri[]{Uri.EMPTY};
        assertTrue(shadowOf(mypage).getWebChromeClient().onShowFileChooser(mypage, callback, new PickOne()));
        picker = shadowOf(lobby).getNextStartedActivityForResult();
        shadowOf(lobby).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        AppDriver.pump(500);
        assertNull(answer[0]);
        assertEquals(345, Prefs.getInstance().getUserCP());
    }

    // ---- helpers ----

    private static String topUrl(String path) {
        return Constants.WEBVIEW_HOST + LangUtil.getLangPath() + path;
    }

    private static void tap(Activity_Main lobby, int page) throws Exception {
        assertTrue(lobby.findViewById(MENUS[page]).performClick());
        AppDriver.pump(200);
    }

    static WebView web(Activity_Main lobby, int page) {
        return page(lobby, page).findViewById(R.id.content_web);
    }

    private static View page(Activity_Main lobby, int page) {
        ViewPager pager = lobby.findViewById(R.id.main_pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return adapter.getItem(page).getView();
    }

    /** The pager shows page, its footer image is "on" and the others "off"; the search bar only on the prize list. */
    static void assertShows(Activity_Main lobby, int page) {
        assertEquals(page, ((ViewPager) lobby.findViewById(R.id.main_pager)).getCurrentItem());
        for (int i = 0; i < 5; i++) {
            ImageView img = lobby.findViewById(IMAGES[i]);
            assertEquals("footer " + i, i == page ? ON[i] : OFF[i], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        assertEquals(page == Activity_Main.SHOW_PRIZE_LIST ? View.VISIBLE : View.GONE,
                lobby.findViewById(R.id.toolbar).getVisibility());
    }

    /** What a page's single-file input asks the chooser for. */
    private static class PickOne extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
