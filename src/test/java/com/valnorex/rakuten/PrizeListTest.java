package com.valnorex.rakuten;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrizeListTest {
    @Test
    public void explore() throws Exception {
        AppDriver.startBackend();
        long t0 = System.currentTimeMillis();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        android.app.Activity a = AppDriver.launch(Activity_Splash.class, null);
        for (int n = 0; n < 6 && !(a instanceof Activity_Main); n++) {
            System.out.println("EXPLORE at " + a.getClass().getSimpleName() + " ms=" + (System.currentTimeMillis() - t0));
            android.app.Activity next = AppDriver.follow(a, 10000);
            if (next == null && a instanceof Activity_Web) {
                System.out.println("EXPLORE nav ms=" + (System.currentTimeMillis() - t0));
                AppDriver.navigate(a, "capcomnetcatcher://registered?user_key=k1");
                next = AppDriver.follow(a, 10000);
            }
            a = next;
        }
        AppDriver.pump(1000);
        Activity_Main m = (Activity_Main) a;
        System.out.println("EXPLORE to lobby ms=" + (System.currentTimeMillis() - t0));
        System.out.println("EXPLORE texts=" + AppDriver.texts(m.getWindow().getDecorView()));
        System.out.println("EXPLORE dialog=" + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        for (String r : AppDriver.backend.requests) System.out.println("EXPLORE req " + r);
        AppDriver.shot(m, null, "tprize_explore");
    }
}
