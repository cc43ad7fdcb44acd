package com.valnorex.rakuten;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.Service.SocketNetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameUiSmokeTmpTest {
    @Test
    public void gameScreen() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.buildService(SocketNetworkService.class).create();
        ServiceList sl = new ServiceList();
        sl.service_title = "Test prize"; sl.service_price = 100; sl.price_ticket = 1; sl.machine_id = 1; sl.dai_display = "a";
        sl.service_product_id = 5; sl.service_code = "S1";
        MachineInfo mi = new MachineInfo();
        mi.no = "dai_018"; mi.streamer_ip = "127.0.0.1"; mi.streamer_port = "9000"; mi.move_type = "L";
        mi.controller_ip = "127.0.0.1"; mi.controller_port = "9001";
        SocketNetworkService.property.serviceList = sl;
        SocketNetworkService.property.machineInfo = mi;
        SocketNetworkService.property.play_time_limit = 30;
        SocketNetworkService.property.watch_people_limit = 100;
        SocketNetworkService.property.reserve_people_limit = 10;
        Intent i = new Intent(); i.putExtra("g_status", 1);
        i.setClassName("com.valnorex.rakuten", Activity_Game.class.getName());
        Activity_Game g = Robolectric.buildActivity(Activity_Game.class, i).setup().get();
        AppDriver.pump(200);
        assertEquals(6, Activity_Game.curPlayMode);
        SurfaceView sv = g.findViewById(R.id.crane_surface);
        new Activity_Game$10(g).surfaceChanged(sv.getHolder(), 0, 320, 240);
        AppDriver.pump(300);
        assertNotNull(g.mVideoStreamPlayer);
        assertFalse(g.isShowingProgress());
        System.out.println("TEXTS idle: " + AppDriver.texts(g.getWindow().getDecorView()));
        shot(g, "/tmp/gameui/idle.png");
        new Activity_Game$11(g).paymentResponseOK(new Bundle());
        AppDriver.pump(300);
        assertEquals(3, Activity_Game.curPlayMode);
        AppDriver.pump(4000);
        System.out.println("MODE after countdown " + Activity_Game.curPlayMode);
        assertEquals(2, Activity_Game.curPlayMode);
        new Activity_Game$11(g).initXWaiting(new Bundle());
        AppDriver.pump(200);
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_play_ui).getVisibility());
        AppDriver.pump(2000);
        System.out.println("TEXTS play: " + AppDriver.texts(g.getWindow().getDecorView()));
        shot(g, "/tmp/gameui/play.png");
    }

    static void shot(android.app.Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(path)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
}
