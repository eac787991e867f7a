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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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

    /**
     * An answer cut off after its headers: a request that gets it fails with an exception that
     * carries no message.
     */
    public static final String BROKEN_OFF = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n";

    public static final String SERVER_ERROR = "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n";

    private static final CountDownLatch OPEN = new CountDownLatch(0);

    /**
     * A server on this machine that gives every request this raw answer and closes the connection;
     * returns its base URL. The app's settings stay pointed at the stand-in server.
     */
    public static String rawServer(String answer) {
        return rawServer(answer, OPEN);
    }

    /**
     * The same, answering only once the gate is open.
     */
    public static String rawServer(String answer, CountDownLatch gate) {
        try {
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        readRequest(client.getInputStream());
                        gate.await();
                        client.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            }, "raw-test-server");
            thread.setDaemon(true);
            thread.start();
            return "http://localhost:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a request whole, so that closing the connection ends it cleanly.
     */
    private static void readRequest(InputStream stream) throws IOException {
        InputStream in = new BufferedInputStream(stream);
        StringBuilder line = new StringBuilder();
        int length = 0;
        for (int c; (c = in.read()) != -1; ) {
            if (c != '\n') {
                line.append((char) c);
                continue;
            }
            String header = line.toString().trim().toLowerCase(Locale.ROOT);
            line.setLength(0);
            if (header.isEmpty()) break;
            if (header.startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        in.readNBytes(length);
    }

    /**
     * Runs body with the app's REST server set to url, for the screens and fragments that it
     * creates.
     */
    public static <T> T withApi(String url, Supplier<T> body) {
        String api = server().baseUrl();
        System.setProperty("audiobook.api", url);
        try {
            return body.get();
        } finally {
            System.setProperty("audiobook.api", api);
        }
    }

    /**
     * Runs the main looper for half a second, so that no answer is still on its way when a test
     * ends.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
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
