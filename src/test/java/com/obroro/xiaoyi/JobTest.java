package com.obroro.xiaoyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.pref.UserPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs are tried as a user would: the real screens under Robolectric, talking to the replacement
 * back end on 127.0.0.1, which runs for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static BackendServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("xiaoyi.base_url", server.baseUrl());
        }
    }

    /** Lets the main looper's clock run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Runs the main looper's clock 100 ms at a time, each step 20 ms of real time for the back end to answer in. */
    public static void idle(long millis) {
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Logs in through the login screen with the code that the back end printed. A screen opened while
     * someone is signed in closes at once, but the answer to its login still switches the user.
     */
    public static void login(String phone) {
        LoginActivity_ login = start(LoginActivity_.class);
        type(login, R.id.et_phone, phone);
        ShadowToast.reset();
        login.findViewById(R.id.tv_verify).performClick();
        // the screen's answer comes before the code is typed, so that its toast comes before the next ones
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_code, server.lastSmsCode(phone));
        login.findViewById(R.id.button_next).performClick();
        waitUntil(() -> login.isFinishing() && phone.equals(new UserPreferences(login).mobileNo().get()));
    }

    /** Taps a row of a list, or a button in a row, with a DOWN and an UP on the list as a finger does. */
    public static void tap(RecyclerView list, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(view, rect);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, rect.centerX(), rect.centerY(), 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The bikes on the map: the markers titled with a bike number. */
    public static List<Marker> bikeMarkers(MapView map) {
        List<Marker> bikes = new ArrayList<>();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().matches("\\d{10}")) {
                bikes.add(marker);
            }
        }
        return bikes;
    }

    /** Takes the phone off the network; running the answer puts it back on. */
    public static Runnable offline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return () -> shadowOf(manager).setActiveNetworkInfo(online);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts that a person sees on the screen, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
