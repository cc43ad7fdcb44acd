package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.MLString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The prize list page of the lobby (J9) and its header banners and campaign booths (J10), reached
 * through the app's own first-run path against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tall screen, so that every row of a page is laid out and can be read
@Config(qualifiers = "w360dp-h1400dp")
public class PrizeListTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // The stand-in's data, as this test's server answers it: no bonus popup on the way in, and
        // Bear plush (S001) started yesterday, so it is a new prize whatever today's date.
        backend.user(1).add("login_bonus", new JsonArray());
        service("S001").addProperty("service_startdate", startDate(1));
    }

    @After
    public void tearDown() {
        backend.stop();
        ShadowView.setUseRealViewAnimations(false);
    }

    /** J9: the lobby's prize list has the nine category tabs, the stand-in's rows, and a tab filters them. */
    @Test
    public void prizeListLoadsIntoTabsAndATabFilters() throws Exception {
        Activity_Main m = AppDriver.startToLobby("k1");

        TabLayout tabs = m.findViewById(R.id.view_category_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("TOP", MLString.localized("#category_all"), MLString.localized("#category_pickup"),
                MLString.localized("#category_new"), MLString.localized("#category_genre"),
                MLString.localized("#category_playtype"), MLString.localized("#category_character"),
                MLString.localized("#category_maker"), MLString.localized("#category_free")), names);
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /ggp/service/list")
                && r.contains("user_key=k1") && r.contains("user_id=1")));

        // TOP: banner, "new" header, the new prize, "show more", the special-feature header
        Fragment_Game_CategoryList top = page(m, 0);
        assertEquals(Arrays.asList("banner", "header", "Bear plush", "footer", "header"), rows(top));
        // ALL: every top-level row, the group included (the banners are TOP's); GENRES: only
        // services with a genre
        selectTab(m, 1);
        assertEquals(Arrays.asList("Bear plush", "Figure corner"), rows(page(m, 1)));
        selectTab(m, 4);
        assertEquals(Arrays.asList("Bear plush"), rows(page(m, 4)));

        // The prize image came from the stand-in through Glide
        ImageView thumb = row(page(m, 4), "Bear plush").findViewById(R.id.row_game_thumb);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        Bitmap served;
        try (InputStream in = new URL(backend.baseUrl() + "/img/p1.png").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(served.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * What a page lists: the sub-category spinner filters a tab by the chosen genre; search shows
     * the booths whose title or machine number holds a word (full-width digits too), across
     * groups, and a new sub-category clears it; TOP lists at most nine prizes started less than
     * seven days ago and "show more" opens the NEW tab with all of them; a group row opens its
     * children under a back row, and the back row or Back returns.
     */
    @Test
    public void filtersSearchNewWindowAndGroups() throws Exception {
        JsonObject duck = service("S001").deepCopy();
        duck.addProperty("id", "S004");
        duck.addProperty("service_code", "S004");
        duck.addProperty("service_title", "Duck plush");
        duck.addProperty("dai_no", "dai_004");
        duck.addProperty("service_startdate", startDate(30));
        duck.add("tags", new JsonArray());
        duck.add("genre", JsonParser.parseString("[\"2\"]"));
        backend.data.getAsJsonArray("service_list").add(duck);
        // ten more new prizes at the top level (no genre, maker or character); one just inside the
        // seven days, one just past them
        for (int i = 1; i <= 10; i++) {
            JsonObject n = duck.deepCopy();
            n.addProperty("id", "N" + i);
            n.addProperty("service_title", "New " + i);
            n.addProperty("dai_no", "dai_1" + (10 + i));
            n.add("genre", JsonParser.parseString("[\"-1\"]"));
            n.add("maker", JsonParser.parseString("[\"-1\"]"));
            n.add("character", JsonParser.parseString("[\"-1\"]"));
            n.addProperty("service_startdate", i == 10
                    ? LocalDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(6).minusHours(23)
                            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    : startDate(2));
            backend.data.getAsJsonArray("service_list").add(n);
        }
        JsonObject old = duck.deepCopy();
        old.addProperty("id", "OLD");
        old.addProperty("service_title", "Old prize");
        old.addProperty("service_startdate", LocalDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(7).minusHours(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        backend.data.getAsJsonArray("service_list").add(old);
        for (String title : new String[]{"Duck practice", "Panda practice"}) { // the free tab's (service_type 4)
            JsonObject free = old.deepCopy();
            free.addProperty("id", title);
            free.addProperty("service_title", title);
            free.addProperty("dai_no", "dai_2" + title.length());
            free.addProperty("service_type", 4);
            free.add("genre", JsonParser.parseString("[\"-1\"]"));
            backend.data.getAsJsonArray("service_list").add(free);
        }
        // a service with neither is_booth nor character, under a parent not in the list: no row
        // shows it, and no search finds it
        JsonObject stray = duck.deepCopy();
        stray.addProperty("id", "S404");
        stray.addProperty("service_title", "Robot stray");
        stray.addProperty("parent_id", "G404");
        stray.remove("is_booth");
        stray.remove("character");
        backend.data.getAsJsonArray("service_list").add(stray);
        Activity_Main m = AppDriver.startToLobby("k1");

        // sub-category spinner on GENRES: "all", then the genres that have services
        selectTab(m, 4);
        Fragment_Game_CategoryList genres = page(m, 4);
        assertEquals(Arrays.asList("Bear plush", "Duck plush", "Old prize"), rows(genres));
        Spinner spinner = genres.getView().findViewById(R.id.spinner_pickup);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        AppDriver.pump(200);
        assertEquals(Arrays.asList("Duck plush", "Old prize"), rows(genres));
        spinner.setSelection(1);
        AppDriver.pump(200);
        assertEquals(Arrays.asList("Bear plush"), rows(genres));
        spinner.setSelection(0);
        AppDriver.pump(200);

        // search: title or machine number, any word, booths inside groups too, no group rows;
        // on every tab, the last (free) one too
        selectTab(m, 8);
        assertEquals(Arrays.asList("Duck practice", "Panda practice"), rows(page(m, 8)));
        selectTab(m, 4);
        SearchView search = m.findViewById(R.id.search);
        search.setQuery("Robot", true);
        AppDriver.pump(200);
        assertEquals(Arrays.asList("Robot figure"), rows(genres));
        search.setQuery("\uff10\uff10\uff13", true);
        AppDriver.pump(200);
        assertEquals(Arrays.asList("Candy box"), rows(genres));
        search.setQuery("Duck 001", true);
        AppDriver.pump(200);
        assertEquals(Arrays.asList("Bear plush", "Duck plush"), rows(genres));
        selectTab(m, 8);
        assertEquals(Arrays.asList("Duck practice"), rows(page(m, 8)));
        selectTab(m, 4);
        // a new sub-category clears the search
        spinner.setSelection(1);
        AppDriver.pump(200);
        assertEquals("", search.getQuery().toString());
        assertEquals(Arrays.asList("Bear plush"), rows(genres));

        // TOP: nine of the eleven new prizes, then "show more" opens NEW with all eleven
        selectTab(m, 0);
        Fragment_Game_CategoryList top = page(m, 0);
        assertEquals(Arrays.asList("banner", "header", "Bear plush", "New 1", "New 2", "New 3", "New 4", "New 5",
                "New 6", "New 7", "New 8", "footer", "header"), rows(top));
        RecyclerView.ViewHolder footer = top.game_list.findViewHolderForAdapterPosition(11);
        footer.itemView.findViewById(R.id.btPrizeMore).performClick();
        AppDriver.pump(500);
        assertEquals(3, ((TabLayout) m.findViewById(R.id.view_category_tab)).getSelectedTabPosition());
        assertEquals(Arrays.asList("Bear plush", "New 1", "New 2", "New 3", "New 4", "New 5", "New 6", "New 7",
                "New 8", "New 9", "New 10"), rows(page(m, 3)));

        // a group row opens its children; the back row, then Back, return
        selectTab(m, 1);
        Fragment_Game_CategoryList all = page(m, 1);
        row(all, "Figure corner").performClick();
        AppDriver.pump(200);
        assertEquals(Arrays.asList("back:Figure corner", "Robot figure", "Candy box"), rows(all));
        all.game_list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btBackMatome).performClick();
        AppDriver.pump(200);
        assertEquals("Figure corner", rows(all).get(1));
        row(all, "Figure corner").performClick();
        AppDriver.pump(200);
        m.onBackPressed();
        AppDriver.pump(200);
        assertEquals("Figure corner", rows(all).get(1));
        assertFalse(m.isFinishing());
        // a link into a group, kept for the lobby, while a search is on: the group's hits alone,
        // with no back row
        search.setQuery("Robot", true);
        AppDriver.pump(200);
        MyApplication.getInstance().getGlobalData().setWakeupUli(Uri.parse("capcomnetcatcher://prizes?group=G001"));
        AppDriver.bringToFront(m, null);
        AppDriver.pump(500);
        assertEquals("G001", MyApplication.getInstance().getGlobalData().getCurrentParentId(Fragment_Game.TabIndex.ALL));
        assertEquals(Arrays.asList("Robot figure"), rows(all));
    }

    /**
     * The 10 s poll of /comm/dai_play_status: a row's badge follows its machine's status (price,
     * playing, checking, full), a group shows "playing" while one of its machines plays; pull to
     * refresh polls at once; a changed up_date_service_list reloads the whole list.
     */
    @Test
    public void pollingUpdatesBadgesAndReloadsOnListChange() throws Exception {
        Activity_Main m = AppDriver.startToLobby("k1");
        selectTab(m, 1);
        Fragment_Game_CategoryList all = page(m, 1);
        String unit = MLString.localized("#game_cp_unit");
        assertEquals("100 " + unit, badge(all, "Bear plush"));
        assertEquals("\u30d7\u30ec\u30a4\u4e2d", badge(all, "Figure corner")); // 002 plays

        JsonObject status = backend.data.getAsJsonObject("play_status");
        status.addProperty("001", 2);
        status.addProperty("002", 1);
        waitForPoll();
        assertEquals(MLString.localized("#game_status_playing"), badge(all, "Bear plush"));
        assertEquals("\u3059\u3079\u3066\u898b\u308b", badge(all, "Figure corner"));
        // the market closes (in a poll without machine statuses), then opens: the rows on screen
        // follow at the next poll
        JsonObject market = backend.data.getAsJsonObject("market");
        market.addProperty("market_status", 0);
        backend.data.remove("play_status");
        waitForPoll();
        assertEquals(MLString.localized("#game_status_checking"), badge(all, "Bear plush"));
        backend.data.add("play_status", status);
        market.addProperty("market_status", 1);
        waitForPoll();
        // the lobby paused and resumed just after a poll: the polling goes on
        AppDriver.bringToFront(m, null);
        waitForPoll();
        assertEquals(MLString.localized("#game_status_playing"), badge(all, "Bear plush"));

        // pull to refresh, more than 5 s after the last poll and before the next tick
        AppDriver.pump(6000);
        status.addProperty("001", 7);
        int polls = polls();
        SwipeRefreshLayout refresh = all.getRefreshLayout();
        // the spinner's view animation runs as drawn frames run it, so its end reaches the list
        ShadowView.setUseRealViewAnimations(true);
        pull(refresh);
        AppDriver.frames(m, 1000);
        assertEquals(polls + 1, polls());
        assertFalse(refresh.isRefreshing());
        assertEquals(MLString.localized("#service_full"), badge(all, "Bear plush"));

        // the stand-in's list changed: the next poll reloads it
        status.addProperty("001", 3);
        JsonObject cat = service("S001").deepCopy();
        cat.addProperty("id", "S005");
        cat.addProperty("service_title", "Cat plush");
        backend.data.getAsJsonArray("service_list").add(cat);
        int loads = count("GET /ggp/service/list");
        waitForPoll();
        assertEquals(loads, count("GET /ggp/service/list"));
        backend.data.addProperty("up_date_service_list", "2030-01-01T10:00:00+09:00");
        waitForPoll();
        AppDriver.pump(500);
        assertEquals(loads + 1, count("GET /ggp/service/list"));
        all = page(m, 1);
        assertEquals(Arrays.asList("Bear plush", "Figure corner", "Cat plush"), rows(all));
        assertEquals(MLString.localized("#game_status_checking"), badge(all, "Bear plush"));

        // a list without services: every tab is empty
        backend.data.remove("service_list");
        backend.data.addProperty("up_date_service_list", "2030-01-02T10:00:00+09:00");
        waitForPoll();
        AppDriver.pump(500);
        assertEquals(loads + 2, count("GET /ggp/service/list"));
        assertEquals(Arrays.asList(), rows(page(m, 1)));
    }

    /**
     * J10: TOP's banners show a dot each and advance by themselves; a tap opens the browser
     * (link_blank), a web screen (a link), or enters the game (no link, a product); a campaign
     * booth that cannot be played shows its overlay, whose link opens the campaign page.
     */
    @Test
    public void bannersOpenTheirTargetsAndCampaignBoothShowsItsOverlay() throws Exception {
        backend.data.getAsJsonArray("banner_list").add(JsonParser.parseString(
                "{\"img_url\":\"/img/banner3.png\",\"banner_url\":\"https://example.com/sale\",\"banner_title\":\"Sale\","
                        + "\"banner_category\":\"TOP\",\"product_idx\":0,\"service_code\":\"\",\"link_blank\":1}"));
        backend.data.getAsJsonArray("banner_list").add(JsonParser.parseString( // for a sub-category of GENRES
                "{\"img_url\":\"/img/banner4.png\",\"banner_url\":\"\",\"banner_title\":\"Plush week\",\"banner_category\":\"Plush\","
                        + "\"product_idx\":0,\"service_code\":\"\",\"link_blank\":0}"));
        service("S001").add("campaign_booth", JsonParser.parseString("{\"id\":1,\"can_play\":false,\"info_url\":\"/campaign\","
                + "\"title\":\"Spring\",\"point\":\"0\",\"icon_image\":\"" + backend.baseUrl() + "/img/cb.png\",\"use_campaign_point\":0}"));
        Activity_Main m = AppDriver.startToLobby("k1");
        Fragment_Game_CategoryList top = page(m, 0);
        selectTab(m, 4);
        assertEquals(Arrays.asList("banner", "Bear plush"), rows(page(m, 4)));
        selectTab(m, 0);

        // the campaign booth: overlay with the campaign's title and link
        row(top, "Bear plush").performClick();
        AppDriver.pump(200);
        View overlay = m.findViewById(R.id.CampaingBoothAlertDialog);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((TextView) m.findViewById(R.id.tvCampaingTitle)).getText().toString().startsWith("Spring"));
        TextView link = m.findViewById(R.id.btCampaingSiteLink);
        assertEquals(MLString.localized("#campagn_dialog_link"), link.getText().toString());
        assertNull(shadowOf(m).getNextStartedService());
        link.performClick();
        AppDriver.pump(500);
        assertEquals(View.GONE, overlay.getVisibility());
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.view_body);
        assertEquals(backend.baseUrl() + "/campaign", shadowOf(page).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.pump(200);
        row(top, "Bear plush").performClick();
        AppDriver.pump(200);
        m.findViewById(R.id.btCloseCampaingAlartDialog).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // the banners: three pages, dots, auto-advance after 3.5 s, then every 5 s
        View header = top.game_list.findViewHolderForAdapterPosition(0).itemView;
        ViewPager ads = header.findViewById(R.id.ad_pager);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ad_pager_indicator).getVisibility());
        int start = ads.getCurrentItem();
        AppDriver.pump(5000);
        assertEquals((start + 1) % 3, ads.getCurrentItem());
        ads.setCurrentItem(1, false);
        AppDriver.pump(100);

        banner(ads, 2).performClick();
        Intent browser = shadowOf(m.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/sale", browser.getDataString());

        banner(ads, 1).performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains(backend.baseUrl() + "/news"));

        banner(ads, 0).performClick();
        AppDriver.pump(200);
        Intent game = shadowOf(m).getNextStartedService();
        assertNotNull(game);
        assertEquals(SocketNetworkService.class.getName(), game.getComponent().getClassName());
        assertEquals("S001", SocketNetworkService.property.serviceList.service_code);

        // the lobby closed: its banners advance no more
        int shown = ads.getCurrentItem();
        AppDriver.close(m);
        AppDriver.pump(6000);
        assertEquals(shown, ads.getCurrentItem());
    }

    // ---------------------------------------------------------------------------------------------

    private static String startDate(int daysAgo) {
        return LocalDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(daysAgo)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static View banner(ViewPager ads, int index) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            View c = ads.getChildAt(i);
            if (Integer.valueOf(index).equals(c.getTag(c.getId()))) return c;
        }
        throw new AssertionError("banner " + index + " not built");
    }

    private int count(String prefix) {
        synchronized (backend) {
            return (int) new ArrayList<>(backend.requests).stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    private int polls() {
        return count("POST /comm/dai_play_status");
    }

    /** Lets app time pass until the next poll has been answered and shown. */
    private void waitForPoll() throws Exception {
        int n = polls();
        for (int t = 0; t < 11000 && polls() == n; t += 250) AppDriver.pump(250);
        assertTrue("no poll", polls() > n);
        AppDriver.pump(500);
    }

    /** A finger pulling the list down and letting go. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        float x = layout.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 1000; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
    }

    private JsonObject service(String id) {
        for (com.google.gson.JsonElement e : backend.data.getAsJsonArray("service_list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    private static Fragment_Game.CustomFragmentPagerAdapter pages(Activity_Main m) {
        ViewPager p = m.findViewById(R.id.pager);
        return (Fragment_Game.CustomFragmentPagerAdapter) p.getAdapter();
    }

    private static Fragment_Game_CategoryList page(Activity_Main m, int tab) {
        return pages(m).mMapFragment.get(tab);
    }

    /** A tap on a category tab, with the frames that carry the pager's scroll to its end. */
    private static void selectTab(Activity_Main m, int tab) throws Exception {
        ((TabLayout) m.findViewById(R.id.view_category_tab)).getTabAt(tab).select();
        AppDriver.frames(m, 1000);
    }

    /** What a page's list shows, in order: a row's title, or banner / header / back / footer. */
    private static List<String> rows(Fragment_Game_CategoryList f) {
        RecyclerView list = f.game_list;
        List<String> out = new ArrayList<>();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
            if (h == null) {
                out.add("?");
                continue;
            }
            View v = h.itemView;
            TextView name = v.findViewById(R.id.row_gift_name);
            if (name != null) out.add(name.getText().toString());
            else if (v.findViewById(R.id.ad_pager) != null) out.add("banner");
            else if (v.findViewById(R.id.btBackMatome) != null) out.add("back:" + ((TextView) v.findViewById(R.id.tvMatomeTitle)).getText());
            else if (v.findViewById(R.id.btPrizeMore) != null) out.add("footer");
            else out.add("header");
        }
        return out;
    }

    private static View row(Fragment_Game_CategoryList f, String title) {
        RecyclerView list = f.game_list;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_gift_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + rows(f));
    }

    /** The play button's label of a row. */
    private static String badge(Fragment_Game_CategoryList f, String title) {
        View r = row(f, title);
        TextView b = r.findViewById(R.id.row_game_play_btn);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : ((TextView) r.findViewById(R.id.bt_view_all)).getText().toString();
    }
}
