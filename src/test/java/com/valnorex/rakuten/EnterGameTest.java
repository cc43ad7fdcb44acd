package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.MessageLite;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.protobuff.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MachineServer;

/**
 * Entering a machine from the lobby's prize list (J12): the row's checks, the play-status rules,
 * the control socket of SocketNetworkService against the machine stand-in, and where the lobby's
 * receiver goes for each answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class EnterGameTest {

    private BackendServer backend;
    private MachineServer machines;
    private ServiceController<SocketNetworkService> service;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        machines = new MachineServer(backend);
        // no bonus popup on the way in; Bear plush (S001, dai_001) is new, so TOP lists it
        backend.user(1).add("login_bonus", new JsonArray());
        service("S001").addProperty("service_startdate", startDate());
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy(); // the app's stopService: closes the socket
        machines.stop();
        backend.stop();
    }

    /** J12: a tap on a free machine's row connects, authenticates and opens the game screen as player. */
    @Test
    public void tapOnFreeMachineOpensGameAsPlayer() throws Exception {
        Activity_Main m = AppDriver.startToLobby("k1");
        row(m, "Bear plush").performClick();
        assertNotNull("socket service started", startService(m));
        assertEquals("S001", SocketNetworkService.property.serviceList.service_code);

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        Activity game = AppDriver.follow(m, 3000);
        assertTrue(String.valueOf(game), game instanceof Activity_Game);
        assertEquals(1, game.getIntent().getIntExtra("g_status", 0));
        assertTrue("auth key from the stand-in", Activity_Game.getAuth().startsWith("K"));
        assertEquals(6, Activity_Game.curPlayMode); // idle: the player may pay
        assertEquals(10, SocketNetworkService.property.reserve_people_limit); // the stand-in's dai_config
        assertFalse(SocketNetworkService.instance.getSocketHelper().isSocketClosed());
    }

    /**
     * The lobby refuses without a socket a machine whose status is 4; status 7 asks the join check
     * and stays on the list with its message; "ok" goes on to the socket, and a controller port with
     * nothing listening gives the connection error after the retries and frees the list again.
     */
    @Test
    public void refusedEntriesStayOnTheList() throws Exception {
        JsonObject duck = service("S001").deepCopy();
        duck.addProperty("id", "S004");
        duck.addProperty("service_code", "S004");
        duck.addProperty("service_title", "Duck plush");
        duck.addProperty("dai_no", "dai_004");
        backend.data.getAsJsonArray("service_list").add(duck);
        JsonObject status = backend.data.getAsJsonObject("play_status");
        status.addProperty("004", 4);
        status.addProperty("001", 7);
        backend.data.getAsJsonObject("join_dai_check").addProperty("001", "Seats are full");
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        machineInfo("dai_001").addProperty("controller_port", String.valueOf(deadPort));
        Activity_Main m = AppDriver.startToLobby("k1");

        row(m, "Duck plush").performClick();
        AppDriver.pump(300);
        assertNull(shadowOf(m).getNextStartedService());
        assertFalse(requested("/valnorex/join_dai_check"));

        row(m, "Bear plush").performClick();
        waitFor(() -> "Seats are full".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertTrue(requested("/valnorex/join_dai_check", "service_code=S001", "user_key=k1"));
        assertNull(shadowOf(m).getNextStartedService());
        assertFalse(m.isShowingProgress());

        backend.data.getAsJsonObject("join_dai_check").addProperty("001", "ok");
        row(m, "Bear plush").performClick();
        waitFor(() -> shadowOf(m).peekNextStartedService() != null, 3000);
        startService(m);
        String error = MLString.localized("#connect_error");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 8000);
        AppDriver.pump(200);
        assertFalse(m.isShowingProgress());
        assertNull(AppDriver.next(m));
        // the list takes taps again, and the next connection retries (1 s apart) before giving up again
        row(m, "Bear plush").performClick();
        waitFor(() -> shadowOf(m).peekNextStartedService() != null, 3000);
        startService(m);
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gave up without retrying", toasts, ShadowToast.shownToastCount());
        waitFor(() -> ShadowToast.shownToastCount() > toasts, 8000);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /** Someone else plays the machine: the stand-in answers auth 2 and the game screen opens as viewer. */
    @Test
    public void machineInPlayOpensViewer() throws Exception {
        backend.user(2).addProperty("user_point", 1000);
        Activity_Main m = AppDriver.startToLobby("k1");
        try (Socket other = new Socket("127.0.0.1", port("dai_001"))) {
            DataInputStream in = new DataInputStream(other.getInputStream());
            send(other, 4, Messages.AuthRequest.newBuilder().setUserId(2).setUserPassword("k2").setServiceProductId(101).build());
            String key = Messages.AuthMessage.parseFrom(frame(in, 5)).getAuthkey();
            send(other, 12, Messages.PayRequest.newBuilder().setAuthKey(key).setServiceProductId(101).setPayMethod(1).build());
            assertEquals(SocketNetworkService.PAY_OK, Messages.PayResponse.parseFrom(frame(in, 13)).getStatus());

            row(m, "Bear plush").performClick();
            startService(m);
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
            Activity game = AppDriver.follow(m, 3000);
            assertTrue(String.valueOf(game), game instanceof Activity_Game);
            assertEquals(2, game.getIntent().getIntExtra("g_status", 0));
            assertEquals(10, Activity_Game.curPlayMode);
        }
    }

    /** The machine went into checking after the list was polled: auth 7 opens its maintenance page. */
    @Test
    public void maintenanceAuthOpensWebScreen() throws Exception {
        Activity_Main m = AppDriver.startToLobby("k1");
        backend.data.getAsJsonObject("play_status").addProperty("001", 3);
        row(m, "Bear plush").performClick();
        startService(m);
        Activity web = AppDriver.follow(m, 3000);
        assertTrue(String.valueOf(web), web instanceof Activity_Web);
        assertTrue(web.getIntent().getExtras().toString().contains(backend.baseUrl() + "/maintenance?dai=001"));
        assertTrue(m.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** Runs the service the lobby asked for, as the system would; null when it asked for none. */
    private SocketNetworkService startService(Activity_Main m) {
        Intent i = shadowOf(m).getNextStartedService();
        if (i == null) return null;
        if (service != null) service.destroy(); // the lobby stopped the one before
        service = Robolectric.buildService(SocketNetworkService.class, i).create().startCommand(0, 1);
        return service.get();
    }

    private static void waitFor(BooleanSupplier done, long realMs) throws Exception {
        long end = System.currentTimeMillis() + realMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppDriver.pump(100);
        }
    }

    /** Whether the backend got a request holding all the parts. */
    private boolean requested(String... parts) {
        synchronized (backend) {
            return new ArrayList<>(backend.requests).stream().anyMatch(r -> java.util.Arrays.stream(parts).allMatch(r::contains));
        }
    }

    private static void send(Socket s, int type, MessageLite msg) throws Exception {
        byte[] b = msg.toByteArray();
        s.getOutputStream().write(ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(b.length).putInt(type).put(b).array());
    }

    /** The body of the next frame of the given type; frames of other types are skipped. */
    private static byte[] frame(DataInputStream in, int type) throws Exception {
        byte[] head = new byte[8];
        while (true) {
            in.readFully(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            byte[] body = new byte[b.getInt()];
            int t = b.getInt();
            in.readFully(body);
            if (t == type) return body;
        }
    }

    private static String startDate() {
        return LocalDateTime.now(ZoneId.of("Asia/Tokyo")).minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private JsonObject service(String id) {
        return find("service_list", "id", id);
    }

    private JsonObject machineInfo(String no) {
        return find("machine_info_list", "no", no);
    }

    private int port(String no) {
        return Integer.parseInt(machineInfo(no).get("controller_port").getAsString());
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : backend.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new AssertionError(value);
    }

    private static Fragment_Game.CustomFragmentPagerAdapter pages(Activity_Main m) {
        return (Fragment_Game.CustomFragmentPagerAdapter) ((ViewPager) m.findViewById(R.id.pager)).getAdapter();
    }

    /** The row of a prize on the TOP page. */
    private static View row(Activity_Main m, String title) {
        RecyclerView list = pages(m).mMapFragment.get(0).game_list;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_gift_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }
}
