package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.protobuf.MessageLite;
import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.protobuff.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.MachineServer;

/**
 * The game screen (Activity_Game), entered from the lobby's prize list as the app does, against the
 * backend stand-in and the machine control stand-in (MachineServer): J13 opening and what it
 * shows, J14 a play paid and steered to a miss and a prize, J15 the queue, cameras, leaving and
 * the server's interruptions.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private BackendServer backend;
    private MachineServer machines;
    private ServiceController<SocketNetworkService> service;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        backend.user(1).add("login_bonus", new JsonArray()); // no bonus popup on the way in
        machines = new MachineServer(backend);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy(); // the app's stopService: closes the socket
        machines.stop();
        backend.stop();
    }

    /**
     * J13 + J14: the player opens the screen (idle, loading dialog until the stream starts, machine
     * number, viewers, prices, balance, news), pays with points (balance deducted and shown), the
     * countdown leads to play, X tapped and Y held miss; the continue offer pays again and X and Y
     * held to the prize cell win: the prize dialog goes back to the list.
     */
    @Test
    public void pointsPlayMissContinueThenPrize() throws Exception {
        Activity_Game g = enter("k1", "Bear plush");
        assertEquals(6, Activity_Game.curPlayMode);
        assertTrue(g.isShowingProgress());
        startVideo(g);
        assertFalse(g.isShowingProgress());

        assertEquals("001001", text(g, R.id.crane_game_value));
        assertEquals("1", text(g, R.id.crane_watch_count));
        assertEquals("100", text(g, R.id.text_play_price));
        assertEquals("1", text(g, R.id.text_play_priceticket));
        assertEquals("1200", text(g, R.id.text_user_cp));
        assertEquals("2", text(g, R.id.text_user_ticket));
        until(() -> text(g, R.id.news_title).length() > 0, 5000);
        assertEquals("Welcome to the prize machines", text(g, R.id.news_title));

        // tickets are offered first (enough of them); the toggle switches to points
        assertEquals(View.VISIBLE, g.findViewById(R.id.btn_useticket).getVisibility());
        g.findViewById(R.id.btn_useticket).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.btn_usecp).getVisibility());
        AppDriver.pump(600);

        g.findViewById(R.id.btn_start).performClick();
        until(() -> Activity_Game.curPlayMode == 3, 3000);
        assertEquals(1100, backend.user(1).get("user_point").getAsInt());
        assertEquals("1100", text(g, R.id.text_user_cp));
        assertEquals(View.VISIBLE, g.findViewById(R.id.crane_count_layout).getVisibility());
        until(() -> Activity_Game.curPlayMode == 2, 10000);
        touch(g, R.id.crane_btn_move_x, 20);
        AppDriver.pump(300);
        touch(g, R.id.crane_btn_move_y, 350);
        until(() -> Activity_Game.curPlayMode == 0, 5000);
        assertEquals(View.VISIBLE, g.findViewById(R.id.crane_viewer_continue_layout).getVisibility());
        assertEquals("10", text(g, R.id.crane_continue_timelimit)); // continue_time_limit of the stand-in

        g.findViewById(R.id.btn_continue).performClick();
        until(() -> Activity_Game.curPlayMode == 2, 3000);
        assertEquals(1000, backend.user(1).get("user_point").getAsInt());
        touch(g, R.id.crane_btn_move_x, 350);
        AppDriver.pump(300);
        touch(g, R.id.crane_btn_move_y, 350);
        until(() -> Activity_Game.curPlayMode == 4, 5000);
        Dialog_Alert prize = alert("Taro got Bear plush");
        prize.findViewById(R.id.btn_confirm).performClick();
        AppDriver.pump(200);
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(shadowOf(g).getResultIntent().getBooleanExtra("isPlayer", false));
    }


    /**
     * J14 with a ticket, and what rests on the balance: the ticket is the default while the user
     * holds enough, the stand-in takes it and the shown count drops, so the toggle falls back to
     * points; after a miss, continuing with too few points offers to buy: the charge page opens
     * and the continue window is extended; giving up with the list button sends Exit (another
     * viewer sees the count drop) and frees the machine.
     */
    @Test
    public void ticketPlayThenTooFewPointsOffersChargeThenGiveUp() throws Exception {
        synchronized (backend) {
            backend.user(1).addProperty("user_point", 50);
            backend.user(1).add("play_ticket", JsonParser.parseString("[[\"2030-06-30\", 1]]"));
        }
        Raw viewer = new Raw(port(), 2, "k2");
        Activity_Game g = enter("k1", "Bear plush");
        startVideo(g);
        assertEquals(6, Activity_Game.curPlayMode);
        assertEquals("2", text(g, R.id.crane_watch_count));
        assertEquals("50", text(g, R.id.text_user_cp));
        assertEquals("1", text(g, R.id.text_user_ticket));
        assertEquals(View.VISIBLE, g.findViewById(R.id.btn_useticket).getVisibility());

        g.findViewById(R.id.btn_start).performClick();
        until(() -> Activity_Game.curPlayMode == 3, 3000);
        until(() -> text(g, R.id.text_user_ticket).equals("0"), 3000);
        assertEquals("[]", backend.user(1).get("play_ticket").toString());
        assertEquals("50", text(g, R.id.text_user_cp));
        assertEquals(View.VISIBLE, g.findViewById(R.id.btn_usecp_disabled).getVisibility());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.btn_useticket).getVisibility());
        until(() -> Activity_Game.curPlayMode == 2, 10000);
        touch(g, R.id.crane_btn_move_x, 20);
        AppDriver.pump(300);
        touch(g, R.id.crane_btn_move_y, 20);
        until(() -> Activity_Game.curPlayMode == 0, 5000);

        g.findViewById(R.id.btn_continue).performClick();
        Dialog_Alert offer = alert(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")));
        offer.findViewById(R.id.btn_confirm).performClick();
        AppDriver.pump(700);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.view_body);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(backend.baseUrl())
                && shadowOf(page).getLastLoadedUrl().endsWith("/purchase"));
        // the stand-in extends the continue window to continue_charge_time_limit (60 s) for the purchase
        until(() -> Integer.parseInt(text(g, R.id.crane_continue_timelimit)) > 50, 3000);
        assertEquals(0, Activity_Game.curPlayMode);
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.pump(200);

        g.findViewById(R.id.btn_ReturnList).performClick();
        alert(MLString.localized("#game_exit_game_yes_no")).findViewById(R.id.btn_confirm).performClick();
        until(g::isFinishing, 2000);
        viewer.expect(11, Messages.Session.class, m -> m.getStatus() == SocketNetworkService.SESSION_VIEWING_PEOPLE
                && m.getMessage().equals("1"));
        assertEquals("1", backend.data.getAsJsonObject("play_status").get("001").getAsString());
    }

    /**
     * J15 and J13 as a viewer: another user plays, so the screen opens as viewer; reserving shows
     * the place "1/1", cancelling (after the confirmation) empties the queue, reserving again and
     * the player leaving gives the your-turn start, which pays and starts the countdown. The camera
     * buttons send ChangeCamera (the stand-in answers with the camera shown). The control server
     * going away shows the connection error, which closes the screen.
     */
    @Test
    public void viewerReservesCancelsGetsTurnCamerasThenLostSocket() throws Exception {
        synchronized (backend) {
            backend.user(2).addProperty("user_point", 1000);
        }
        Raw player = new Raw(port(), 2, "k2");
        player.send(12, Messages.PayRequest.newBuilder().setAuthKey(player.key).setServiceProductId(101).setPayMethod(1).build());
        assertEquals(SocketNetworkService.PAY_OK, player.expect(13, Messages.PayResponse.class, m -> true).getStatus());

        Activity_Game g = enter("k1", "Bear plush");
        startVideo(g);
        assertEquals(10, Activity_Game.curPlayMode);
        assertEquals("2", text(g, R.id.crane_watch_count));
        assertEquals(View.VISIBLE, g.findViewById(R.id.layout_rezerve).getVisibility());

        // the camera buttons: side, bird, then front again
        g.findViewById(R.id.btn_camera_direction).performClick();
        until(() -> g.camera_direction == 1 && g.is_cameraEnable, 2000);
        AppDriver.pump(500);
        g.findViewById(R.id.btn_camera_bird).performClick();
        until(() -> g.camera_direction == 2 && g.is_cameraEnable, 2000);
        AppDriver.pump(500);
        g.findViewById(R.id.btn_camera_direction).performClick();
        until(() -> g.camera_direction == 0 && g.is_cameraEnable, 2000);
        AppDriver.pump(500);

        g.findViewById(R.id.btn_reservation).performClick();
        until(() -> text(g, R.id.text_reserve_value).equals("1/1"), 3000);
        AppDriver.pump(500);
        g.findViewById(R.id.btn_reservation).performClick();
        alert(MLString.localized("#dialog_reserve_cancel")).findViewById(R.id.btn_confirm).performClick();
        until(() -> text(g, R.id.text_reserve_value).equals("0"), 3000);
        assertEquals(10, Activity_Game.curPlayMode);
        AppDriver.pump(500);
        g.findViewById(R.id.btn_reservation).performClick();
        until(() -> text(g, R.id.text_reserve_value).equals("1/1"), 3000);

        player.send(10, Messages.Exit.newBuilder().setReason("bye").build());
        until(() -> Activity_Game.curPlayMode == 15, 3000);
        assertEquals(View.VISIBLE, g.findViewById(R.id.crane_viewer_continue_layout).getVisibility());
        AppDriver.pump(500);
        g.findViewById(R.id.btn_continue).performClick();
        until(() -> Activity_Game.curPlayMode == 3, 3000);
        assertEquals("[[\"2030-06-30\",1]]", backend.user(1).get("play_ticket").toString()); // paid with a ticket

        machines.stop();
        alert(MLString.localized("#err_socket_connection"));
        until(g::isFinishing, 3500); // by itself, without a tap
        assertEquals(2, shadowOf(g).getResultCode());
        // the app retries the lost socket for about 3 s; let that end before the next test's stand-in
        Thread.sleep(4000);
    }

    /**
     * J13 + J14 on a stick machine (Robot figure in its group: play type 5, no ticket price, shown
     * "--"): the stick steers, the stand-in's status arms the catch button, which drops the claw,
     * and the miss comes back as the continue offer.
     */
    @Test
    public void stickMachineSteersThenCatchButtonDrops() throws Exception {
        Activity_Game g = enter("k1", "Figure corner", "Robot figure");
        startVideo(g);
        assertEquals("--", text(g, R.id.text_play_priceticket));
        g.findViewById(R.id.btn_start).performClick();
        until(() -> Activity_Game.curPlayMode == 2, 10000);
        View stick = g.findViewById(R.id.crane_btn_joystick), z = g.findViewById(R.id.crane_btn_move_z);
        long t = SystemClock.uptimeMillis();
        float x = stick.getWidth() / 2f, y = stick.getHeight() / 2f;
        assertTrue(stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 20, 0));
        Thread.sleep(300);
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 20, 0));
        until(() -> z.getVisibility() == View.VISIBLE && shadowOf(z).getOnTouchListener() != null, 3000);
        touch(g, R.id.crane_btn_move_z, 20);
        until(() -> Activity_Game.curPlayMode == 0, 5000);
        assertEquals(View.VISIBLE, g.findViewById(R.id.crane_viewer_continue_layout).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * The app's way in: the lobby after login, a tap on the prize's row, the control service it
     * starts (run as the system would), and the game screen the lobby opens on AuthMessage.
     */
    private Activity_Game enter(String userKey, String... rows) throws Exception {
        Activity_Main m = AppDriver.startToLobby(userKey);
        // the game's sounds loop; a long clip keeps the MediaPlayer shadow from replaying them all the time
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        ((TabLayout) m.findViewById(R.id.view_category_tab)).getTabAt(1).select();
        AppDriver.pump(500);
        for (String title : rows) { // a group's row, then the prize's row in it
            row(page(m, 1), title).performClick();
            AppDriver.pump(200);
        }
        Intent service = shadowOf(m).getNextStartedService();
        assertNotNull(service);
        this.service = Robolectric.buildService(SocketNetworkService.class, service).create().startCommand(0, 1);
        Activity next = AppDriver.follow(m, 5000);
        assertTrue(String.valueOf(next), next instanceof Activity_Game);
        return (Activity_Game) next;
    }

    /** The system's surface callbacks for the video view (Robolectric gives none by itself). */
    private static void startVideo(Activity_Game g) throws Exception {
        SurfaceView v = g.findViewById(R.id.crane_surface);
        SurfaceHolder h = v.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 640, 480);
        }
        AppDriver.pump(100);
    }

    /** A finger on a control held for ms of real time (the claw moves in real time). */
    private static void touch(Activity_Game g, int id, long ms) throws Exception {
        View v = g.findViewById(id);
        long t = SystemClock.uptimeMillis();
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        Thread.sleep(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.pump(100);
    }

    private static void until(BooleanSupplier done, long maxMs) throws Exception {
        for (long t = 0; t < maxMs; t += 100) {
            if (done.getAsBoolean()) return;
            AppDriver.pump(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment_Game_CategoryList page(Activity_Main m, int tab) {
        ViewPager p = m.findViewById(R.id.pager);
        return ((Fragment_Game.CustomFragmentPagerAdapter) p.getAdapter()).mMapFragment.get(tab);
    }

    private static View row(Fragment_Game_CategoryList f, String title) {
        RecyclerView list = f.game_list;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_gift_name);
            if (name != null && name.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }
    /** The alert showing now, after checking its message. */
    private static Dialog_Alert alert(String message) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Alert && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog_Alert a = (Dialog_Alert) ShadowDialog.getLatestDialog();
        AppDriver.pump(300); // its pop-in animation, before a finger can reach it
        assertEquals(message, ((TextView) a.findViewById(R.id.pop_text)).getText().toString().trim());
        return a;
    }

    private int port() {
        return Integer.parseInt(backend.data.getAsJsonArray("machine_info_list").get(0).getAsJsonObject()
                .get("controller_port").getAsString());
    }

    /** Another user's app on the same machine (S001), speaking the control frames itself. */
    private static final class Raw {
        final Socket socket;
        final BlockingQueue<Object[]> in = new LinkedBlockingQueue<>();
        final String key;

        Raw(int port, int userId, String userKey) throws Exception {
            socket = new Socket("127.0.0.1", port);
            Thread t = new Thread(() -> {
                try {
                    DataInputStream d = new DataInputStream(socket.getInputStream());
                    byte[] head = new byte[8];
                    while (true) {
                        d.readFully(head);
                        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                        int len = b.getInt(), type = b.getInt();
                        byte[] body = new byte[len];
                        d.readFully(body);
                        in.add(new Object[]{type, body});
                    }
                } catch (Exception e) { // closed
                }
            });
            t.setDaemon(true);
            t.start();
            send(4, Messages.AuthRequest.newBuilder().setUserId(userId).setUserPassword(userKey).setServiceProductId(101).build());
            key = expect(5, Messages.AuthMessage.class, m -> true).getAuthkey();
        }

        void send(int type, MessageLite m) throws Exception {
            byte[] b = m.toByteArray();
            OutputStream out = socket.getOutputStream();
            out.write(ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).putInt(type).put(b).array());
            out.flush();
        }

        /** The first frame of type that passes p (within 5 s); frames before it are dropped. */
        <T> T expect(int type, Class<T> cls, Predicate<T> p) throws Exception {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Object[] f = in.poll(100, TimeUnit.MILLISECONDS);
                if (f == null || (int) f[0] != type) continue;
                @SuppressWarnings("unchecked")
                T m = (T) cls.getMethod("parseFrom", byte[].class).invoke(null, (Object) f[1]);
                if (p.test(m)) return m;
            }
            throw new AssertionError("no frame of type " + type);
        }
    }
}
