package com.valnorex.rakuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Drives the app under Robolectric as its host would: servers, looper time, started activities. */
public final class AppDriver {

    public static BackendServer backend;

    private AppDriver() {
    }

    /**
     * What a new process has: Robolectric makes a new application per test but keeps static fields,
     * so the Prefs and Globals singletons are made again for this test's application.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{Prefs.class, Globals.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.getInstance().clear();
    }

    /** Starts the backend stand-in and points the app's hosts at it. */
    public static BackendServer startBackend() throws Exception {
        backend = new BackendServer();
        Constants.HOST = backend.baseUrl();
        Constants.WEBVIEW_HOST = backend.baseUrl();
        return backend;
    }

    /** Lets ms of app time pass: the main looper runs, and background threads get real time to answer. */
    public static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Lets ms of app time pass while the activity's window draws a frame every 50 ms, as the screen
     * would: view animations and scrollers (pager swipes, pull to refresh) advance only when drawn.
     */
    public static void frames(Activity a, long ms) throws Exception {
        View root = a.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // the frame's time, which view animations read while drawn (the window sets it per frame)
        java.lang.reflect.Field attach = View.class.getDeclaredField("mAttachInfo");
        attach.setAccessible(true);
        Object info = attach.get(root);
        java.lang.reflect.Field time = info.getClass().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        for (long t = 0; t < ms; t += 50) {
            pump(50);
            time.setLong(info, android.os.SystemClock.uptimeMillis());
            root.draw(frame);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        CONTROLLERS.put(c.get(), c);
        return c.setup().get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /**
     * The system bringing a running (singleTask) activity a back to the front after another screen:
     * pause, then the new intent if any (onNewIntent), then resume.
     */
    public static void bringToFront(Activity a, Intent intent) {
        ActivityController<?> c = CONTROLLERS.get(a);
        c.pause();
        if (intent != null) c.newIntent(intent);
        c.resume();
    }

    /** The system closing the activity a: pause, stop, destroy. */
    public static void close(Activity a) {
        CONTROLLERS.get(a).pause().stop().destroy();
    }

    /** The activity that from asked to start, started as the system would; null when none. */
    public static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) i = shadowOf(from.getApplication()).getNextStartedActivity();
        if (i == null || i.getComponent() == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return launch(cls, i);
    }

    /** Lets a screen run until it starts the next one; null when it starts none within maxMs. */
    public static Activity follow(Activity a, long maxMs) throws Exception {
        for (long t = 0; t < maxMs; t += 500) {
            pump(500);
            Activity next = next(a);
            if (next != null) return next;
        }
        return null;
    }

    /** The page's action in a web screen: a navigation to url, through the app's own WebViewClient. */
    public static boolean navigate(Activity a, String url) {
        WebView web = a.findViewById(R.id.web_content);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * The app's own first-run path from the launcher: splash, intro, status check, tutorial page, where
     * the page answers with the simple login key of userKey; returns the lobby.
     */
    public static Activity_Main startToLobby(String userKey) throws Exception {
        return startToLobby(userKey, null);
    }

    /** As startToLobby(userKey), with the splash started by launcher (e.g. a link's VIEW intent). */
    public static Activity_Main startToLobby(String userKey, Intent launcher) throws Exception {
        // Sounds last an hour: Robolectric's MediaPlayer doubles its queued events at every end of a
        // looping sound (the lobby's BGM), which floods the main looper within seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        if (backend == null) startBackend();
        Activity a = launch(Activity_Splash.class, launcher);
        for (int n = 0; n < 6 && !(a instanceof Activity_Main); n++) {
            Activity next = follow(a, 10000);
            if (next == null && a instanceof Activity_Web) {
                navigate(a, "capcomnetcatcher://registered?user_key=" + userKey);
                next = follow(a, 10000);
            }
            if (next == null) throw new AssertionError("stuck on " + a.getClass().getSimpleName());
            a = next;
        }
        pump(1000);
        return (Activity_Main) a;
    }

    /** The visible texts of a view tree. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Saves what the activity's window (and a dialog on top, if any) shows as target/screens/name.png. */
    public static File shot(Activity a, Dialog top, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        if (top != null) {
            View d = top.getWindow().getDecorView();
            if (d.getWidth() < w || d.getHeight() < h) c.drawColor(0x99000000); // the dim behind a dialog
            c.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
            d.draw(c);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
