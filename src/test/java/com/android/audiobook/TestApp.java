package com.android.audiobook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.audiobook.notification.PrefManager;
import com.android.audiobook.screens.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

/**
 * What the tests share: one stand-in server for the whole run, with the app's settings pointing
 * at it, and the host's parts (a signed-in user, playable streams, waiting for the network).
 */
public final class TestApp {

    private static ApiServer server;
    private static int users;

    private TestApp() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.startForApp(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * The app reads its settings once, so the server starts before the app is used.
     */
    public static Context context() {
        server();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new user on the server, as login's sync makes one; returns its Firebase uid.
     */
    public static String newUser() {
        String uid = "uid-test-" + (++users) + "-" + System.nanoTime();
        post("user/sync", "email", uid + "@example.com", "firebaseUid", uid);
        return uid;
    }

    /**
     * A form POST to the stand-in server, as the app makes them.
     */
    public static void post(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server().baseUrl() + path).post(form.build()).build();
        try {
            new OkHttpClient().newCall(request).execute().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores what login stores for this server user.
     */
    public static void signIn(String firebaseUid) {
        new PrefManager(context()).saveFirebaseUid(firebaseUid);
        context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).edit()
                .putString("userId", server().user(firebaseUid).get("id").getAsString())
                .putString("userName", server().user(firebaseUid).get("name").getAsString())
                .putString("userEmail", server().user(firebaseUid).get("email").getAsString())
                .apply();
    }

    public static ActivityController<HomeActivity> homeController() {
        HomeActivity.instance = null;
        shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    public static HomeActivity home() {
        return homeController().get();
    }

    /**
     * The device plays the stand-in's stream of this episode for a minute.
     */
    public static void playable(String episodeId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server().baseUrl() + "media/" + episodeId + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /**
     * The next activity that this one started, skipping those of other classes.
     */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static void click(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
