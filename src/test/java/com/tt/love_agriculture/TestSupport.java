package com.tt.love_agriculture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ScrollView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the app's tests share: the server stand-in, waiting for replies, and a logged-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * After each test, lets the screens' last requests finish before Robolectric clears the main looper, so that no
     * reply of one test lands in the next.
     */
    public static TestRule settle() {
        return new ExternalResource() {
            @Override
            protected void after() {
                long end = System.currentTimeMillis() + 5000;
                while (!server().quietFor(200) && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Opens the page in a bare activity and closes it at once, then lets its replies arrive after it is gone (the
     * server answers within the two seconds).
     */
    public static void leaveBeforeReplies(Fragment page) throws Exception {
        server();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        long left = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - left > 2000 && server().quietFor(300));
    }

    /** Whether the view lies whole inside the scrolling page's window (the page's scroll taken into account). */
    public static boolean shownWhole(ScrollView page, View view) {
        Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
        page.offsetDescendantRectToMyCoords(view, r);
        return view.getHeight() > 0 && r.top >= page.getScrollY() && r.bottom <= page.getScrollY() + page.getHeight();
    }

    /** Sends a request straight to the server stand-in, as the app would, and returns the reply. */
    public static JSONObject call(String path, String method, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token == null ? "" : token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json;charset=utf-8" : "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    public static String base() {
        server();
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.http_url_required);
    }

    /** Registers the phone with the server stand-in (its SMS code read from the server) and logs in, storing the user as LoginActivity does. */
    public static JSONObject login(String phone) throws Exception {
        call("sms/sendcode", "POST", "mobile=" + phone + "&codeType=0", null);
        call("register", "POST", "mobile=" + phone + "&password=123456&code=" + server().lastSmsCode(phone), null);
        JSONObject reply = call("login", "POST", "mobile=" + phone + "&password=123456", null);
        JSONObject user = reply.getJSONObject("data");
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        SharedPreferences.Editor usrInfo = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit();
        usrInfo.putString("id", user.getString("id"));
        usrInfo.putString("phonenumber", user.getString("phonenumber"));
        usrInfo.putString("token", reply.getString("token"));
        usrInfo.commit();
        return reply;
    }
}
