package com.valnorex.rakuten;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Temporary smoke check of the prize list (PRIZELIST helper); deleted after use.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrizeListSmokeTmpTest {
    @Test
    public void prizeListLoads() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        AppDriver.startBackend();
        try {
            Activity_Main main = AppDriver.launch(Activity_Main.class, new Intent());
            AppDriver.pump(3000);
            Fragment_Game game = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Fragment_Game) game = (Fragment_Game) f;
            assertNotNull(game);
            AppDriver.pump(3000);
            System.out.println("PL requests: " + AppDriver.backend.requests);
            assertNotNull("list loaded", game.responsePrizeList);
            TabLayout tabs = game.getView().findViewById(R.id.view_category_tab);
            System.out.println("PL tabs: " + tabs.getTabCount() + " selected " + tabs.getSelectedTabPosition());
            for (Fragment f : game.getChildFragmentManager().getFragments()) {
                if (f instanceof Fragment_Game_CategoryList && f.getView() != null) {
                    Fragment_Game_CategoryList c = (Fragment_Game_CategoryList) f;
                    RecyclerView rv = c.game_list;
                    System.out.println("PL page " + c.getGameCategoryDataStruct().name + " items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount()
                            + " texts " + AppDriver.texts(rv));
                }
            }
            System.out.println("PL screen: " + AppDriver.texts(main.getWindow().getDecorView()));
            System.out.println("PL shot: " + AppDriver.shot(main, null, "prizelist_tmp"));
        } finally {
            AppDriver.backend.stop();
        }
    }
}
