/*
 * Shows a list of prize machines split into nine category tabs, each backed by a child
 * Fragment_Game_CategoryList inside a ViewPager. getGameList fetches the full service list through
 * FetchServiceListHelper and builds one GameCategoryDataStruct per tab in initTabLayout.
 * pollingGameList then reschedules itself on the activity's viewProgressHandler and asks the
 * server for play status. The tab data is refreshed in place, or the full list is fetched again
 * when the play status or needUpdateGameList asks for it. enterGame checks the machine's play
 * status, runs a join check for status 7, and starts the socket service, while wakeup routes
 * deep-link URIs to other footer screens once the list has loaded.
 */
package com.valnorex.rakuten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.IdValue;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.JsonParse.ResponsePrizeList;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList.GameCategoryDataStruct;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.FetchServiceListHelper;
import com.valnorex.rakuten.helper.PrizedOutHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.RequestHttpThread;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import com.squareup.leakcanary.RefWatcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Fragment_Game extends Fragment_Base {

    /**
     * Delay before pollingRunnable runs again: 1000 × 10 = 10,000 ms. Every branch of
     * pollingGameList that reschedules uses this same value.
     */
    private static final long POLLING_INTERVAL_MS = 1000L * 10L;
    private LinearLayout progress_layout;
    public static final int REQUEST_GAME = 123;
    /**
     * Set by onConfigurationChanged and consumed by the adapter's getItemPosition, which returns
     * POSITION_NONE once and then clears it.
     */
    public boolean isChangedConfiguration = false;
    CustomViewPager fragmentPager;
    private PrizedOutHelper prizedOutHelper;
    /**
     * Each value equals the tab's position in createTabNameList, so a pager or tab position
     * converts to a category through fromValue.
     */
    public enum TabIndex {
        TOP(0),
        ALL(1),
        PICKUP(2),
        NEW_ITEM(3),
        GENRES(4),
        PLAY_TYPES(5),
        CHARACTERS(6),
        MAKERS(7),
        PRACTICE(8)
        ;

        public final int value;
        private TabIndex(int value) {
            this.value = value;
        }

        /**
         * Linear search over the nine constants. Any position outside 0..8 yields null, which
         * getServiceList treats as the full list and getSubPickupCategory treats as no
         * sub-categories.
         */
        public static TabIndex fromValue(int value) {
            for (TabIndex e : values()) {
                if (e.value == value) return e;
            }
            return null;
        }
    }
    TabLayout viewCategoryTab;
    private View baseview;
    /**
     * Language seen when the view was created or last resumed; onResumeFragment compares it with
     * the current setting so tab labels are rebuilt only after a real change.
     */
    private LangUtil.SUPPORT_LANG prevLang = LangUtil.SUPPORT_LANG.unknown;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    activity.dismissViewProgress();
                    globals.makeToast(MLString.localized("#err_connection_timeout"));
                    activity.closeSocketNetworkService();

                    break;
            }
        }

    };

    private RefWatcher refWatcher;
    private boolean isCreatedView = false;
    /**
     * Set true only after procEnterGame starts the socket service. It is cleared on every failed
     * entry path, in onStop, and on an OK result for request code 2; callers read it through
     * isCoolTime.
     */
    private boolean coolTimeNextClick = false;
    public boolean isCoolTime() {
        return coolTimeNextClick;
    }

    public void setCoolTime(boolean tf) {
        coolTimeNextClick = tf;
    }

    /**
     * 初期化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle data) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        baseview = inflater.inflate(R.layout.fragment_game, null);

        activity.addTracker("景品リスト");

        // setLayout must run first, because setInit adds tabs to viewCategoryTab and configures
        // fragmentPager, both of which setLayout looks up.
        setLayout();
        setInit();

        // needOnResume comes from the base class; when it is set, the resume work runs here, once
        // the views it touches exist.
        if(needOnResume) {
            onResumeFragment();
        }

        refWatcher = MyApplication.getRefWatcher(baseview.getContext());

        return baseview;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCreatedView = true;

        // Recording the language here keeps the first onResumeFragment from relabelling tabs
        // needlessly.
        prevLang = LangUtil.getUserSettingLang();
    }

    public void onResumeFragment() {
        super.onResumeFragment();
        // On a language change the tabs are relabelled in place and needUpdateGameList is set, so
        // the next pollingGameList does a full fetch instead of a status poll.
        if (prevLang != LangUtil.getUserSettingLang()) {
            prevLang = LangUtil.getUserSettingLang();
            needUpdateGameList = true;
            updateCategory();
        }

        // is_game is true only after a game was launched. On return, a pending point-booth flag is
        // cleared and forces a full refetch; otherwise an ordinary poll runs, which may be
        // throttled.
        if (is_game) {
            is_game = false;

            if (MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {
                MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(false);
                needUpdateGameList = true;
                getGameList(null);
            } else {
                pollingGameList(null);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // The first resume has no data and fetches the full list; later resumes only poll, and a
        // poll still falls back to a full fetch when needUpdateGameList is set.
        if (responsePrizeList == null) {
            getGameList(null);
        } else {
            pollingGameList(null);
        }
    }

    private void updateCategory() {
        if (viewCategoryTab != null) {
            String[] tabList = createTabNameList();
            // Relabels existing tabs by index, so this assumes the tab count never exceeds the
            // nine names returned by createTabNameList.
            for (int i = 0; i < viewCategoryTab.getTabCount(); i++) {
                viewCategoryTab.getTabAt(i).setText(tabList[i]);
            }
        }

    }

    public void onPause() {
        super.onPause();
        // Removes the pending pollingRunnable so no poll fires while the fragment is paused.
        stopPolling();

    }

    @Override
    public void onStop() {
        super.onStop();
        setCoolTime(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any queued timeout message (what 100) so it cannot touch the activity after
        // destruction, then cancels polling.
        handler.removeCallbacksAndMessages(null);
        stopPolling();

        if (refWatcher != null) {
            refWatcher = null;
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result returns here, so neither the cool-time reset nor the prize-out alert
        // runs, and the call does not reach super.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // Request code 2 only re-enables the next click.
            case 2:
                coolTimeNextClick = false;
                break;
        }

        // REQUEST_GAME (123) hands the returned intent to PrizedOutHelper to show the prize
        // result.
        if (requestCode == REQUEST_GAME) {
            prizedOutHelper.alertPrizedOut(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /* ****************************************************************************************
     * * layout
     * ****************************************************************************************	 
     */

    /**
     * 共通レイアウト設定
     */
    private void setLayout() {
        progress_layout = (LinearLayout) baseview.findViewById(R.id.progress_layout);

        viewCategoryTab = (TabLayout) baseview.findViewById(R.id.view_category_tab);

        // Tab taps move the pager, and onPageSelected selects the tab back, which keeps the two in
        // sync in both directions.
        viewCategoryTab.setOnTabSelectedListener(createTabSelectedListener());

        fragmentPager = (CustomViewPager) baseview.findViewById(R.id.pager);

        fragmentPager.addOnPageChangeListener(createOnPageChangeListener(viewCategoryTab));
        // ViewPager raises limits below 1 to 1, so one page on each side of the current page is
        // still kept alive.
        fragmentPager.setOffscreenPageLimit(0);
    }

    /**
     * 初期設定
     */
    private void setInit() {
        // The helper is created here, so onActivityResult for REQUEST_GAME relies on the view
        // having been created first.
        prizedOutHelper = new PrizedOutHelper(activity);

        // Clears any timeout message left from an earlier view.
        handler.removeCallbacksAndMessages(null);

        TabLayout tabs = viewCategoryTab;
        String[] tabList = createTabNameList();
        for (String tabName: tabList) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(tabName);
            // The second argument is true only when the tab count is 0, so only the first tab
            // added starts selected.
            tabs.addTab(tab, tabs.getTabCount() == 0);
        }
        fragmentPager.setSwipeHold(false);

        // responsePrizeList outlives the view, so a recreated view rebuilds its pages right away
        // instead of waiting for the next fetch.
        if (responsePrizeList != null && viewCategoryTab != null)
            initTabLayout(viewCategoryTab, responsePrizeList);

        // The helper reuses the shared HTTP client from RequestHttpThread.
        serviceListHelper = new FetchServiceListHelper(activity, RequestHttpThread.getHttpClient());
    }

    /**
     * ActivityのViewProgressを表示
     */
    private void showProgress() {
        activity.showViewProgress();
    }

    /**
     * カテゴリーによって取得するServiceListを変える
     */
    private ArrayList<ServiceList> getServiceList(int index, ResponsePrizeList responsePrizeList) {
        // A list without services gives every tab an empty list.
        ArrayList<ServiceList> all = responsePrizeList.service_list != null ? responsePrizeList.service_list : new ArrayList<>();
        // TOP, ALL (no case, so target stays at all) and PLAY_TYPES get the full list, and the
        // other tabs get a filtered list. For example, index 3 maps to NEW_ITEM and returns
        // getNewItemServiceList(), while index 9 maps to null and returns all.
        ArrayList<ServiceList> target = all;
        TabIndex tabIndex = TabIndex.fromValue(index);
        if (tabIndex == null) return target;
        switch (tabIndex) {
            case TOP:
                break;
            case PICKUP:
                target = responsePrizeList.getHasTagsServiceList();
                break;
            case NEW_ITEM:
                target = responsePrizeList.getNewItemServiceList();
                break;
            case GENRES:
                target = responsePrizeList.getHasGenreServiceList();
                break;
            case PLAY_TYPES:
                target = all;
                break;
            case CHARACTERS:
                target = responsePrizeList.getHasCharacterServiceList();
                break;
            case MAKERS:
                target = responsePrizeList.getHasMakerServiceList();
                break;
            case PRACTICE:
                target = responsePrizeList.getPracticeServiceList();
                break;
        }
        return target;
    }

    /**
     * Only PICKUP, GENRES, PLAY_TYPES, CHARACTERS and MAKERS have sub-categories, and every other
     * tab gets null. The category_list dereference depends on the null check in initTabLayout.
     */
    private ArrayList<IdValue> getSubPickupCategory(int index, ResponsePrizeList responsePrizeList) {
        ArrayList<IdValue> target = null;
        TabIndex tabIndex = TabIndex.fromValue(index);
        if (tabIndex == null) return target;
        switch (tabIndex) {
            case PICKUP:
                target = responsePrizeList.category_list.tags;
                break;
            case GENRES:
                target = responsePrizeList.category_list.genres;
                break;
            case PLAY_TYPES:
                target = responsePrizeList.category_list.playtypes;
                break;
            case CHARACTERS:
                target = responsePrizeList.category_list.characters;
                break;
            case MAKERS:
                target = responsePrizeList.category_list.makers;
                break;
        }
        return target;
    }

    /**
     * カテゴリー名表示用
     */
    private String[] createTabNameList() {
        // Order must match TabIndex values. The first label is the fixed text "TOP" and is not
        // localized.
        String[] nameList = new String[] {
                "TOP",
                MLString.localized("#category_all"),
                MLString.localized("#category_pickup"),
                MLString.localized("#category_new"),
                MLString.localized("#category_genre"),
                MLString.localized("#category_playtype"),
                MLString.localized("#category_character"),
                MLString.localized("#category_maker"),
                MLString.localized("#category_free")
        };
        return nameList;
    }


    private TabLayout.OnTabSelectedListener createTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                fragmentPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    private OnPageChangeListener createOnPageChangeListener(final TabLayout tab) {
        return new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: idle
                if (state == 0 &&
                    responsePrizeList != null && viewCategoryTab != null) {
                    fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());
                    if (activity instanceof Activity_Main) {
                        ((Activity_Main)activity).onChangeCategory(globals.prefs.getPrizeListIndex());
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the visible area, so mid-swipe the
                // stored index can lag the target page until the scroll settles.
                globals.prefs.setPrizeListIndex(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip on the page the user swiped to.
                if (tab.getTabAt(position) != null) {
                    tab.getTabAt(position).select();
                }

                globals.prefs.setPrizeListIndex(position);

                CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
                // Makes the adapter query getItemPosition for each live page, which recreates a
                // page only while isChangedConfiguration is set.
                if (adapter != null) adapter.notifyDataSetChanged();

                // Pushes the current search query into every tab's data and cached fragment.
                notifyChangeSearchQuery();
            }
        };
    }
    /* ****************************************************************************************
     * * TAB FLAGMENT
     * ****************************************************************************************
     */

    private void initTabLayout(TabLayout tab, ResponsePrizeList responsePrizeList) {
        // category_list must be present, because getSubPickupCategory reads it for five of the
        // tabs.
        if (tab == null || responsePrizeList == null || responsePrizeList.category_list == null) return;
        ArrayList<GameCategoryDataStruct> fragmentList = new ArrayList<>();
        // One struct per tab, holding the tab label, the shared machine info and banners, and that
        // tab's service list and sub-categories. Every caller passes the responsePrizeList field,
        // so the parameter and this.responsePrizeList are the same object.
        for (int i = 0; i < tab.getTabCount(); i++) {
            fragmentList.add(
                    new GameCategoryDataStruct(tab.getTabAt(i).getText().toString(),
                            responsePrizeList.machine_info_list,
                            getServiceList(i, this.responsePrizeList),
                            this.responsePrizeList.banner_list,
                            getSubPickupCategory(i, this.responsePrizeList),
                            TabIndex.fromValue(i)
                    )
            );
        }

        // Each tab wants 100 dp. At density 3.0 that is 300 px × 9 tabs = 2700 px, so tabs are
        // fixed only when the strip is measured wider than that, and before layout the measured
        // width is 0, which gives scrollable.
        int targetWidth = (int) (100 * getResources().getDisplayMetrics().density);
        int totalWidth = targetWidth * tab.getTabCount();
        if (totalWidth < tab.getMeasuredWidth()) {
            tab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // A fresh adapter, with an empty fragment cache, replaces the old one on every call, using
        // the child fragment manager.
        @SuppressLint("WrongConstant")
        CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(
                getChildFragmentManager(),
                fragmentList);
        fragmentPager.setAdapter(adapter);
    }

    /**
     * Holds one data struct per tab and caches each created page fragment by position in
     * mMapFragment. While isDeleteMode is false, destroyItem returns at once, so pages leaving the
     * offscreen window keep their fragments and cache entries.
     */
    public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment_Game_CategoryList lastSelectFragment;
        private boolean isDeleteMode = false;
        private ArrayList<GameCategoryDataStruct> mFragmentList;
        /**
         * Read by wakeup and onBackPressed to reach a tab's fragment directly; a position that
         * getItem has not yet created has no entry.
         */
        public HashMap<Integer, Fragment_Game_CategoryList> mMapFragment;

        public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<GameCategoryDataStruct> fragmentList) {
            super(fm);
            this.mFragmentList = fragmentList;
            this.mMapFragment = new HashMap<>();
        }

        /**
         * Every tab is updated. Cached fragments are refreshed only for positions already created
         * by getItem.
         */
        private void notifyChangeSearchQuery(TabLayout tab) {
            int currentIndex = tab.getTabCount();
            int selectIndex = tab.getSelectedTabPosition();
            for (int i = 0; i < currentIndex; i++) {
                // The query text is updated on every struct before the cached fragments refilter,
                // since those fragments were handed the same structs in getItem.
                mFragmentList.get(i).changeQueryText();
            }

            for(int i= 0; i < currentIndex; i++) {
                if(mMapFragment.containsKey(i)){
                    mMapFragment.get(i).updateFillterdCondtionData();
                }
            }
        }

        /**
         * Every struct receives the new machine info and its tab's service list, but only the
         * selected tab's cached fragment is told to reload its bundle data.
         */
        final void setData(TabLayout tab, ResponsePrizeList responsePrizeList) {
            int currentIndex = tab.getTabCount();
            int selectIndex = tab.getSelectedTabPosition();
            for (int i = 0; i < currentIndex; i++) {
                mFragmentList.get(i).updateData(
                    responsePrizeList.machine_info_list,
                    getServiceList(i, responsePrizeList)
                );
            }

            // HashMap.get returns null for a tab whose fragment was never created, which this
            // check skips.
            if (mMapFragment != null && mMapFragment.get(selectIndex) != null) {
                mMapFragment.get(selectIndex).updateBundleData();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // One-shot: only the first call after the flag is set returns POSITION_NONE, and every
            // later call, including the rest of the same notifyDataSetChanged pass, returns
            // POSITION_UNCHANGED.
            if(isChangedConfiguration){
                // 表示変更であれば位置更新する
                isChangedConfiguration = false;
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isDeleteMode) {
                super.destroyItem(container, position, object);
            } else {
                return;
            }

            // Reached only when deletion is enabled: the fragment is removed through its own
            // manager and its data struct is dropped from the list.
            if (position <= getCount()) {
                FragmentManager manager = ((Fragment)object).getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment)object);
                trans.commit();

            }

            mFragmentList.remove(position);

        }

        @Override
        public Fragment_Game_CategoryList getItem(int position) {
            // Creates a page fragment at most once per position. It gets the tab's struct, this
            // fragment's handler for timeout messages, and a reference back to this Fragment_Game
            // for entering games.
            if (mMapFragment.containsKey(position) == false) {
                lastSelectFragment = Fragment_Game_CategoryList.newInstance(
                        mFragmentList.get(position)
                );
                lastSelectFragment.setBundleData(handler, mFragmentList.get(position), Fragment_Game.this);
                mMapFragment.put(position, lastSelectFragment);
            }
            lastSelectFragment = mMapFragment.get(position);
            return lastSelectFragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based ("tab 1" for position 0); the visible tab labels are set on
            // TabLayout separately.
            return "tab " + (position + 1);
        }
    }

    /* ****************************************************************************************
     * * http repuest
     * ****************************************************************************************
     */

    final void stopRefleshIndicator(SwipeRefreshLayout refreshLayout) {
        // Null is accepted because polling and resume paths pass no refresh layout.
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
    }

    private FetchServiceListHelper serviceListHelper;
    /**
     * Minimum gap between two polls: isPollingOK allows a poll only after more than 5000 ms.
     */
    private static final long UPDATE_PERMISSION_INTERVAL = 5000L;
    /**
     * True from the start of getGameList until either OkHttp callback runs. It blocks overlapping
     * full fetches and makes pollingGameList skip its status request.
     */
    private boolean loadingServiceList = false;
    /**
     * Forces the next pollingGameList into a full fetch. It is cleared only once a successful
     * response reaches the UI thread.
     */
    boolean needUpdateGameList = false;
    public void getGameList(SwipeRefreshLayout refreshLayout) {
        // A fetch already in flight: the request is queued by setting needUpdateGameList, so the
        // next poll (at most 10 s later) performs it.
        if (loadingServiceList) {
            stopRefleshIndicator(refreshLayout);
            needUpdateGameList = true;
            return;
        }
        loadingServiceList = true;

        serviceListHelper.fetchServiceList(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                // Cleared first so a later fetch is allowed even though this one failed.
                loadingServiceList = false;
                // This runs on OkHttp's thread; the indicator is a view, so it stops on the UI thread.
                activity.runOnUiThread(() -> stopRefleshIndicator(refreshLayout));
                globals.makeToastUIThread(activity, e.getMessage());

                activity.dismissViewProgress();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Cleared on the OkHttp thread, before the UI work is posted.
                loadingServiceList = false;
                Fragment_Game.this.activity.runOnUiThread(() -> {
                    stopRefleshIndicator(refreshLayout);
                    // A detached fragment or a status outside 200–299 ends here, leaving
                    // needUpdateGameList unchanged.
                    if (getActivity() == null || !response.isSuccessful()) return;

                    com.google.gson.Gson builder = new com.google.gson.Gson();
                    String body = null;
                    ResponseBase responseModel = null;
                    needUpdateGameList = false;
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // string() reads the whole body, which can only be read once.
                            body = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // The envelope is parsed first, and its data part is then mapped to
                        // ResponsePrizeList.
                        responseModel = ResponseBase.createResponseBase(body);
                    }

                    responsePrizeList = builder.fromJson(responseModel.data, ResponsePrizeList.class);
                    // The pages are rebuilt from the new list, then the tab strip and pager move
                    // to the index saved in preferences.
                    initTabLayout(viewCategoryTab, responsePrizeList);
                    fragmentPager.setCurrentItem(
                        viewCategoryTab.getSelectedTabPosition()
                    );
                    selectPage(globals.prefs.getPrizeListIndex());

                    progress_layout.setVisibility(View.GONE);
                    activity.dismissViewProgress();

                    // Shares the full service list app-wide through the object returned by
                    // getMatomePlaying.
                    MyApplication.getInstance().getMatomePlaying().setServiceList(responsePrizeList.service_list);

                    // A deep link that arrived before the list loaded is handled now. It is
                    // cleared only when wakeup returns true, which happens unless the pager or
                    // list is missing.
                    Uri uri = MyApplication.getInstance().getGlobalData().getWakeupUli();
                    if (uri != null) {
                        if (wakeup(uri)) {
                            MyApplication.getInstance().getGlobalData().setWakeupUli(null);
                        }
                    }

                    // Starts the polling chain. With the list loaded and needUpdateGameList
                    // cleared, this call goes through the throttle check.
                    pollingGameList(null);
                });
            }
        });
    }

    public void notifyChangeSearchQuery() {
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        // All three must exist: the adapter and the tabs are built only after the first successful
        // fetch.
        if (adapter == null || viewCategoryTab == null || responsePrizeList == null) return;
        adapter.notifyChangeSearchQuery(viewCategoryTab);
    }

    /**
     * Last full list from getGameList; null until the first successful fetch, which several
     * methods check.
     */
    public ResponsePrizeList responsePrizeList = null;
    /**
     * Posted on the activity's viewProgressHandler, the same handler stopPolling removes it from.
     */
    private Runnable pollingRunnable = new Runnable() {
        public void run() {
            pollingGameList(null);
        }
    };

    private void stopPolling() {
        activity.viewProgressHandler.removeCallbacks(pollingRunnable);
    }

    private boolean is_game = false;
    long pollingStartTime = 0;
    /**
     * Allows a poll when none has started yet (0) or when more than 5000 ms have passed. For
     * example, with a start of 100000 a call at 104000 gives 4000 and is refused, while a call at
     * 105001 is allowed; elapsedRealtime keeps counting during deep sleep.
     */
    private boolean isPollingOK() {
        if (pollingStartTime == 0) {
            return true;
        }
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - pollingStartTime) > UPDATE_PERMISSION_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }

    public void pollingGameList(final SwipeRefreshLayout refreshLayout) {
        // No list yet, or a refetch requested: a full fetch replaces the status poll, and the next
        // poll is still scheduled 10 s out.
        if (responsePrizeList == null || needUpdateGameList) {
            getGameList(refreshLayout);
            pollingStartTime = SystemClock.elapsedRealtime();
            activity.viewProgressHandler.removeCallbacks(pollingRunnable);
            activity.viewProgressHandler.postDelayed(pollingRunnable, POLLING_INTERVAL_MS);
            return;
        }
        if (!isPollingOK()) {
            // 間引いた時も次のポーリングは予約し直す(onPause で外されていても止まらない)
            activity.viewProgressHandler.removeCallbacks(pollingRunnable);
            activity.viewProgressHandler.postDelayed(pollingRunnable, POLLING_INTERVAL_MS);
            stopRefleshIndicator(refreshLayout);
            return;
        }
        // The timestamp is taken before the request, so the 5 s throttle counts from when this
        // poll started.
        pollingStartTime = SystemClock.elapsedRealtime();
        activity.viewProgressHandler.removeCallbacks(pollingRunnable);
        activity.viewProgressHandler.postDelayed(pollingRunnable, POLLING_INTERVAL_MS);

        // While a full fetch is running the status poll is skipped; that fetch calls
        // pollingGameList again when it succeeds.
        if(loadingServiceList){
            stopRefleshIndicator(refreshLayout);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("origin", "4");

        URLs url = URLs.POLLING_GAME_LIST;
        UtilLog.info("URLs : " + url.getValue() + ", params : " + params);

        globals.connects.getDataBackground(activity, url, params, false, false, false, new Connects.HttpCallback() {

            @Override
            public void onHttpFailed(URLs url, String errorMsg, String errorCode, ResponseBase object) {
                UtilLog.info("Failed");
                globals.makeToastUIThread(activity, errorMsg);

                stopRefleshIndicator(refreshLayout);
                activity.dismissViewProgress();
            }

            @Override
            public void onHttpFinished(URLs url, ResponseBase object, final String result) {
                UtilLog.info("Result : " + object.result);
                // The list can be gone by the time the response arrives, and
                // createPlayingParentList below needs it.
                if (responsePrizeList == null) {
                    stopRefleshIndicator(refreshLayout);
                    return;
                }

                com.google.gson.Gson builder = new com.google.gson.Gson();
                // The raw result text is parsed again into the play-status model.
                ResponsePollingPlayStatus data = builder.fromJson(result, ResponsePollingPlayStatus.class);

                if (data == null) {
                    stopRefleshIndicator(refreshLayout);
                    return;
                }

                // Global play status must be updated before isUpdatedServiceList() is read below.
                MyApplication.getInstance().getPlayStatus().updatePollingData(data);
                Set<String> parentsId = responsePrizeList.createPlayingParentList(data);
                MyApplication.getInstance().getGlobalData().playingMatomeId = parentsId;

                int marketStatus = data.getMarketStatus();
                Activity_Base.setMarketStatus(marketStatus);
                // Tab data is patched in place only when play status reports no service-list
                // change and no refetch is pending; otherwise the full list is fetched again on
                // the UI thread.
                if (responsePrizeList != null
                        && MyApplication.getInstance().getPlayStatus().isUpdatedServiceList() == false
                        && needUpdateGameList == false) {

                    stopRefleshIndicator(refreshLayout);
                    Fragment_Game.this.activity.runOnUiThread(() -> {
                        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
                        // Rechecked inside the posted runnable, since the adapter or list can
                        // change before it runs.
                        if (adapter == null || viewCategoryTab == null || Fragment_Game.this.responsePrizeList == null) return;
                        adapter.setData(viewCategoryTab, Fragment_Game.this.responsePrizeList);
                    });
                } else {
                    Fragment_Game.this.activity.runOnUiThread(() -> getGameList(refreshLayout));
                }
            }

            @Override
            public void onHttpTimeout(URLs url, String errorMsg) {
                UtilLog.info("Timeout");
                globals.makeToastUIThread(activity, errorMsg);

                stopRefleshIndicator(refreshLayout);
                activity.dismissViewProgress();
            }

        });


    }

    public void selectPage(int index) {
        // Moves the tab indicator and text selection without firing a selection; setCurrentItem
        // then drives onPageSelected, which selects the tab.
        viewCategoryTab.setScrollPosition(index, 0f, true, true);
        fragmentPager.setCurrentItem(index);
    }

    public void enterGame(final ServiceList serviceData, final MachineInfo machineInfo) {
        // Each rejected entry clears both is_game and coolTimeNextClick so the machine can be
        // tapped again.
        Integer dai_no = serviceData.getDaiNo();
        if (dai_no == null) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        Integer playStatus = MyApplication.getInstance().getPlayStatus().getPlayStatus(dai_no);
        if (playStatus == null) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        // Play statuses 3, 4 and 5 refuse entry without showing progress.
        if(playStatus == 3 ||
                playStatus == 5) {

            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        if(playStatus == 4) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        // While the activity progress view is up, the tap is dropped, leaving is_game unchanged.
        if (activity.isShowingProgress()) {
            coolTimeNextClick = false;
            return;
        }

        // Shown before both entry paths; each of their failure branches dismisses it again.
        showProgress();

        if (playStatus == 7) {
            is_game = false;
            coolTimeNextClick = false;
            // The catch covers only exceptions thrown while issuing the request, not ones raised
            // later inside the listener.
            try {
                getJoinDaiCheck(
                        serviceData.service_code,
                        String.valueOf(serviceData.product_idx),
                        new JoinDaiCheckListener() {
                            @Override
                            public void onDataReady(String data) {
                                // Only the exact string "ok" continues to procEnterGame; any other
                                // text is shown as a toast.
                                if (data.equals("ok")) {
                                    procEnterGame(serviceData, machineInfo);
                                } else {
                                    globals.makeToastUIThread(activity, data);

                                    activity.dismissViewProgress();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                globals.makeToastUIThread(activity, MLString.localized("#error"));

                activity.dismissViewProgress();
            }
            return;
        }

        procEnterGame(serviceData, machineInfo);
    }

    private void procEnterGame(ServiceList serviceData, MachineInfo machineInfo) {
        // Without machine info there is nothing to connect to, so the entry is aborted with a
        // connection-error toast.
        if(machineInfo == null) {
            activity.dismissViewProgress();
            globals.makeToast(MLString.localized("#connect_error"));

            coolTimeNextClick = false;
            is_game = false;
            return;
        }

        // The socket service starts only with both controller IP and port present and no game
        // already marked as running.
        if(TextUtils.isEmpty(machineInfo.controller_ip) == false
                && TextUtils.isEmpty(machineInfo.controller_port) == false
                && is_game == false){
            SocketNetworkService.property.limit = 0;

            ((Activity_Main) activity).startSocketNetworkService(serviceData, machineInfo);

            // Marking the game as running makes onResumeFragment refresh the list when the user
            // comes back.
            is_game = true;
            coolTimeNextClick = true;

            return;
        }

        activity.dismissViewProgress();
        is_game = false;
        coolTimeNextClick = false;
    }

    /**
     * Receives a single string: "ok" when entry is allowed, otherwise a message to show the user.
     */
    public interface JoinDaiCheckListener {
        public void onDataReady(String data);
    }

    /**
     * Sends service_code, product_idx and the stored user_key. All three outcomes call the
     * listener exactly once: failure and timeout pass the error text, and success passes the
     * server's message.
     */
    public void getJoinDaiCheck(String service_code, String product_idx, final JoinDaiCheckListener joinDaiCheckListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("service_code", service_code);
        params.put("product_idx", product_idx);

        String userKey = globals.prefs.getUserKey();

        params.put("user_key", userKey);

        URLs url = URLs.JOIN_DAI_CHECK;
        UtilLog.info("URLs : " + url.getValue());

        globals.connects.getDataBackground(activity, url, params, false, false, false, new Connects.HttpCallback() {

            @Override
            public void onHttpFailed(URLs url, String errorMsg, String errorCode, ResponseBase object) {
                UtilLog.info("Failed");
                joinDaiCheckListener.onDataReady(errorMsg);
            }

            @Override
            public void onHttpFinished(URLs url, ResponseBase object, String result) {
                UtilLog.info("Result : " + object.result);
                joinDaiCheckListener.onDataReady(object.message);
            }

            @Override
            public void onHttpTimeout(URLs url, String errorMsg) {
                UtilLog.info("Timeout");
                joinDaiCheckListener.onDataReady(errorMsg);
            }

        });

    }

    /**
     * Makes the next pollingGameList run a full fetch.
     */
    public void setNeedUpdateGameList() {
        needUpdateGameList = true;
    }

    public void showPage(int nRedirectSort) {
        if (fragmentPager == null)
            return;
        // A positive index outside the adapter falls back to 0; for example, 12 with 9 pages opens
        // page 0. Without an adapter the index is passed through unchanged, and zero or negative
        // values open page 0.
        if (nRedirectSort > 0) {
            int index = nRedirectSort;
            CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
            if ((adapter != null) && (index >= adapter.getCount()))
                index = 0;
            fragmentPager.setCurrentItem(index);
        } else {
            fragmentPager.setCurrentItem(0);
        }
    }

    public boolean wakeup(Uri linkUri) {
        // False only when the pager or list is not ready, which makes getGameList keep the URI for
        // a retry; every other path returns true.
        if (fragmentPager == null) return false;
        if (responsePrizeList == null) return false;

        String baseUrl = getString(R.string.server_domain);
        String host = linkUri.getHost();
        String url = linkUri.getQueryParameter("url");
        if (url == null) url = "";
        String itemId = linkUri.getQueryParameter("id");

        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(host)) return true;
        // Only links whose host equals the server_domain resource, or whose scheme lacks "http",
        // are routed; other http links are consumed with no action.
        if (baseUrl.equals(host) || !linkUri.getScheme().contains("http")) {
            String path = linkUri.getPath();
            // For the page links' custom scheme and the deep-link scheme (Constants.SCHEME, kept by
            // Activity_Splash while logged out) the host is the route. For example, a host of
            // "prizes" becomes the path "/prizes".
            if (linkUri.getScheme().contains("capcomnetcatcher") || linkUri.getScheme().equals(com.valnorex.rakuten.global.Constants.SCHEME)) {
                path = "/"+linkUri.getHost();
            }

            if (TextUtils.isEmpty(path)) {

         // ================
         // 景品リスト
         // ================
            } else  if (path.equals("/prizes")) {
                // Opens the main screen on footer 2 and switches to the ALL tab (index 1). An
                // optional group parameter naming a known id then selects that parent group in the
                // ALL tab's cached fragment.
                Intent it = Activity_Main.createIntentShowFooter(activity, 2);
                startActivity(it);

                int nSelectSort = TabIndex.ALL.value;
                showPage(nSelectSort);

                String group = linkUri.getQueryParameter("group");
                if (TextUtils.isEmpty(group)) return true;

                if (!responsePrizeList.exsistId(group)) return true;

                ((CustomFragmentPagerAdapter) fragmentPager.getAdapter()).mMapFragment.get(nSelectSort).changeMatomeParent(group);
            
         // ================
         // GAMEリスト
         // ================
            } else  if (path.equals("play")) {
                ; // 保留

         // ================
         // マイページ
         // ================
            } else  if (path.equals("/mypage")) {
                // The mypage, help, purchase, news, support and delivery routes each open a footer
                // screen and pass the url query parameter through, which is empty when absent.
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 3, url);
                startActivity(it);

         // ================
         // ヘルプ
         // ================
            } else  if (path.equals("/help")) {
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 4, url);
                startActivity(it);

         // ================
         // ポイント購入
         // ================
            } else  if (path.equals("/purchase")) {
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 1, url);
                startActivity(it);

         // ================
         // おわび・お知らせ
         // ================
            } else  if (path.equals("/news")) {
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 0, url);
                startActivity(it);

         // ================
         // おわび・お知らせ
         // ================
            } else  if (path.equals("/support")) {
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 0, url);
                startActivity(it);

         // ================
         // 商品購入
         // ================
            } else  if (path.equals("/purchase_item")) {
                // A purchase link does nothing unless it carries an id parameter.
                if (!TextUtils.isEmpty(itemId)) {
                    Intent it = Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(activity, 1, itemId);
                    startActivity(it);
                }

         // ================
         // 発送手続き
         // ================
            } else  if (path.equals("/delivery")) {
                Intent it = Activity_Main.createIntentShowFooterDeepLink(activity, 4, url);
                startActivity(it);

            }
        }
        return true;
    }

    public boolean onBackPressed() {
        // Back is delegated to the selected tab's cached fragment; false when no adapter or
        // fragment exists lets the caller handle it.
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        int currentPageIndex = viewCategoryTab.getSelectedTabPosition();
        if (adapter == null || adapter.mMapFragment == null) {
            return false;
        }
        Fragment_Game_CategoryList fragment = adapter.mMapFragment.get(currentPageIndex);
        if (fragment == null) {
            return false;
        }
        return fragment.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //改めて呼ぶ
        fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());
        // The flag is set before the adapter is rebuilt, so the new adapter's first
        // getItemPosition call returns POSITION_NONE.
        isChangedConfiguration = true;
        initTabLayout(viewCategoryTab, responsePrizeList);
        selectPage(globals.prefs.getPrizeListIndex());
    }

}
