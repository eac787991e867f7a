package com.android.audiobook;

import static com.android.audiobook.TestApp.BROKEN_OFF;
import static com.android.audiobook.TestApp.await;
import static com.android.audiobook.TestApp.context;
import static com.android.audiobook.TestApp.rawServer;
import static com.android.audiobook.TestApp.server;
import static com.android.audiobook.TestApp.started;
import static com.android.audiobook.TestApp.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.audiobook.notification.PrefManager;
import com.android.audiobook.screens.HomeActivity;
import com.android.audiobook.screens.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Intent afterSplash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashSendsNewUserToLogin() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void splashSendsSignedInUserHome() {
        context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).edit().putString("userId", "u1").apply();
        assertEquals(HomeActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    private LoginActivity pickAccount(Intent result) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.imageView31).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        return login;
    }

    @Test
    public void signingInSyncsTheAccountAndOpensHome() {
        String email = "login-" + System.nanoTime() + "@example.com";
        LoginActivity login = pickAccount(new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Tester"));
        PrefManager prefs = new PrefManager(context());
        await(() -> prefs.getFirebaseUid() != null);

        JsonObject user = server().user(prefs.getFirebaseUid());
        assertEquals(email, user.get("email").getAsString());
        assertEquals(user.get("id").getAsString(),
                context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).getString("userId", ""));
        assertNotNull(started(login, HomeActivity.class));
    }

    @Test
    public void aSyncThatBreaksOffEndsTheWaitAndStaysOnLogin() {
        LoginActivity login = withApi(rawServer(BROKEN_OFF), () -> pickAccount(new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "broken@example.com").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Tester")));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(new PrefManager(context()).getFirebaseUid());
        assertNull(started(login, HomeActivity.class));
    }

    @Test
    public void cancelledPickStaysOnLogin() {
        LoginActivity login = pickAccount(null);
        ShadowLooper.idleMainLooper();
        assertNull(new PrefManager(context()).getFirebaseUid());
        assertFalse(login.isFinishing());
        assertNull(started(login, HomeActivity.class));
    }
}
