package com.valnorex.rakuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnorex.rakuten.Service.SocketNetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import backend.MachineServer;

/**
 * The start command (README): runs the app from its launcher as its host would, against the stand-in
 * servers, and for each screen reached prints the activity and its visible texts and saves a screenshot
 * under target/screens/. Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
public class StartApp {

    private int screen;

    private void show(Activity a) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && !d.isShowing()) d = null;
        String name = String.format("%02d_%s", ++screen, a.getClass().getSimpleName());
        System.out.println("SCREEN " + name + " texts=" + AppDriver.texts(a.getWindow().getDecorView())
                + (d != null ? " dialog=" + AppDriver.texts(d.getWindow().getDecorView()) : "")
                + " -> " + AppDriver.shot(a, d, name));
    }

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        MachineServer machines = new MachineServer(AppDriver.startBackend());
        // the first prize opened yesterday, so the TOP page lists it as new
        AppDriver.backend.data.getAsJsonArray("service_list").get(0).getAsJsonObject().addProperty("service_startdate",
                LocalDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

        Activity splash = AppDriver.launch(Activity_Splash.class, null);
        show(splash);
        AppDriver.pump(2100);
        show(splash);
        Activity a = AppDriver.follow(splash, 5000);
        // intro, then the status check, then the tutorial (first run) or auto-login
        for (int n = 0; a != null && n < 12; n++) {
            AppDriver.pump(1500);
            show(a);
            Activity next = AppDriver.follow(a, 8000);
            if (next == null && a instanceof Activity_Web) {
                // The tutorial page's action: a registered user comes back with the simple login key.
                AppDriver.navigate(a, "capcomnetcatcher://registered?user_key=k1");
                next = AppDriver.follow(a, 8000);
            }
            if (next == null) break;
            a = next;
        }
        if (!(a instanceof Activity_Main)) return;
        // a person closes the login-bonus popup, then visits the lobby's five footer pages and enters a machine
        for (Dialog d; (d = ShadowDialog.getLatestDialog()) != null && d.isShowing() && d.findViewById(R.id.img_close) != null; ) {
            d.findViewById(R.id.img_close).performClick();
            AppDriver.pump(1500);
        }
        int[] footer = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu4, R.id.main_menu5, R.id.main_menu3};
        for (int id : footer) {
            a.findViewById(id).performClick();
            AppDriver.pump(1500);
            show(a);
        }
        View row = rowOf(a.getWindow().getDecorView(), "Bear plush");
        if (row == null) return;
        row.performClick();
        AppDriver.pump(500);
        Intent service = shadowOf(a).getNextStartedService();
        if (service == null) return;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        Robolectric.buildService(SocketNetworkService.class, service).create().startCommand(0, 1);
        Activity game = AppDriver.follow(a, 5000);
        if (game == null) return;
        AppDriver.pump(500);
        show(game);
        // the system's surface callbacks for the video view start the stream player
        SurfaceView video = game.findViewById(R.id.crane_surface);
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(video.getHolder());
            cb.surfaceChanged(video.getHolder(), 0, 640, 480);
        }
        AppDriver.pump(1500);
        show(game);
        machines.stop();
    }

    /** The prize-list row whose name shows title. */
    private static View rowOf(View v, String title) {
        if (v instanceof TextView && v.getId() == R.id.row_gift_name && title.contentEquals(((TextView) v).getText())) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowOf(((ViewGroup) v).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }
}
