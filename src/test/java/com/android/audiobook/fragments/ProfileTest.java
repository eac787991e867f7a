/*
 * Drives the profile tab of HomeActivity under Robolectric. Each test signs a user in, switches
 * the bottom navigation to the profile item and then reads or clicks views in the window.
 * Adult-content tests go through a passcode bottom sheet and check the outcome in three places:
 * the switch, the "adultContent" string in the "AudioPref" preferences, and the user's record on
 * the test server. The remaining tests follow the outbound links and the logout confirmation
 * through the intents Robolectric records as started.
 */
package com.android.audiobook.fragments;

import static com.android.audiobook.TestApp.await;
import static com.android.audiobook.TestApp.context;
import static com.android.audiobook.TestApp.home;
import static com.android.audiobook.TestApp.newUser;
import static com.android.audiobook.TestApp.post;
import static com.android.audiobook.TestApp.server;
import static com.android.audiobook.TestApp.signIn;
import static com.android.audiobook.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.audiobook.R;
import com.android.audiobook.notification.PrefManager;
import com.android.audiobook.screens.HomeActivity;
import com.android.audiobook.screens.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Tests seed and inspect this preferences file directly instead of going through the app's own
     * accessors.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE);
    }

    /**
     * Waits for linearAdult because the profile views exist only after the tab switch has taken
     * effect. Returns the decor view so lookups cover the whole window, but not separate dialog
     * windows.
     */
    private static View profile(String firebaseUid) {
        signIn(firebaseUid);
        HomeActivity home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_profile);
        await(() -> home.findViewById(R.id.linearAdult) != null);
        return home.getWindow().getDecorView();
    }

    /**
     * Acts on whichever dialog opened most recently, so it must follow the click that shows the
     * sheet. The pin id selects the layout: firstPinViewx is the entry sheet for a user who has a
     * passcode, and firstPinView is the sheet for creating one. Returns the sheet so a caller can
     * later check whether it closed.
     */
    private static Dialog passcodeSheet(int pinId, String passcode) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(pinId)).setText(passcode);
        sheet.findViewById(R.id.button).performClick();
        return sheet;
    }

    /**
     * Reads the server's copy of the flag, so the assertions confirm that the toggle reached the
     * server and did not stop at local preferences.
     */
    private static boolean adultOnServer(String uid) {
        return server().user(uid).get("isAdultContentEnabled").getAsBoolean();
    }

    @Test
    public void profileShowsTheUserAndTheirSubscription() {
        // This preset account already has a plan on the server. The plan row becomes visible only
        // after that data loads, which is why the test waits before reading the plan and its
        // dates.
        View profile = profile("uid-premium");
        assertEquals("Arjun", text(profile, R.id.tvProfileName));
        assertEquals("arjun@example.com", text(profile, R.id.tvProfileEmail));
        await(() -> profile.findViewById(R.id.linearSubscriptionPlan).getVisibility() == View.VISIBLE);
        assertEquals("365 Days", text(profile, R.id.tvProfileSubscriptionPlan));
        assertEquals("01-01-2025", text(profile, R.id.tvProfileStartDate));
        assertEquals("01-01-2100", text(profile, R.id.tvProfileExpiryDate));
    }

    @Test
    public void adultContentNeedsTheRightPasscode() {
        String uid = newUser();
        // The passcode is stored both on the server and under the local "mPasscode" key, so the
        // profile treats the user as one who already has a passcode and opens the entry sheet.
        post("setadultpasscode", "firebaseUid", uid, "passcode", "4321");
        prefs().edit().putString("mPasscode", "4321").apply();
        View profile = profile(uid);
        // A new user has no subscription, so the plan row stays GONE.
        assertEquals(View.GONE, profile.findViewById(R.id.linearSubscriptionPlan).getVisibility());
        CompoundButton adult = profile.findViewById(R.id.switch1);

        adult.performClick();
        // An empty entry only raises a toast. A wrong entry also keeps the switch off and leaves
        // "adultContent" at "false".
        passcodeSheet(R.id.firstPinViewx, "");
        assertEquals("Enter your passcode", ShadowToast.getTextOfLatestToast());
        Dialog sheet = passcodeSheet(R.id.firstPinViewx, "1111");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(adult.isChecked());
        assertEquals("false", prefs().getString("adultContent", "false"));

        // The correct passcode closes the same sheet object that was returned earlier. The
        // preference changes asynchronously, hence the await before the switch and the server are
        // checked.
        passcodeSheet(R.id.firstPinViewx, "4321");
        assertFalse(sheet.isShowing());
        await(() -> prefs().getString("adultContent", "").equals("true"));
        assertTrue(adult.isChecked());
        assertTrue(adultOnServer(uid));

        // Turning the switch off asks for no passcode; the click alone writes "false" locally and
        // on the server.
        adult.performClick();
        await(() -> prefs().getString("adultContent", "").equals("false"));
        assertFalse(adultOnServer(uid));
    }

    @Test
    public void aUserWithoutPasscodeSetsOneFirst() {
        String uid = newUser();
        CompoundButton adult = profile(uid).findViewById(R.id.switch1);
        // With no passcode on record, the create sheet opens. "12" has two digits and fails the
        // four-digit check. "1357" is saved as accessPasscode on the server and as mPasscode
        // locally, and it enables adult content in the same step.
        adult.performClick();
        passcodeSheet(R.id.firstPinView, "12");
        assertEquals("Enter a 4-digit passcode", ShadowToast.getTextOfLatestToast());
        passcodeSheet(R.id.firstPinView, "1357");
        await(() -> prefs().getString("adultContent", "").equals("true"));
        assertEquals("1357", server().user(uid).get("accessPasscode").getAsString());
        assertEquals("1357", prefs().getString("mPasscode", ""));
        assertTrue(adult.isChecked());
    }

    @Test
    public void linksOpenTheirPages() {
        View profile = profile(newUser());
        HomeActivity home = HomeActivity.instance;
        // The one-element array lets the lambda pass the started intent out. The click is repeated
        // on each poll until Robolectric records a started activity.
        Intent[] opened = new Intent[1];
        await(() -> {
            profile.findViewById(R.id.linearPrivacy).performClick();
            return (opened[0] = shadowOf(home).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://audiobook-app.example/privacy", opened[0].getDataString());

        // Contact opens its page directly. Follow opens an AlertDialog list, and item 2 of that
        // list opens the video channel.
        profile.findViewById(R.id.linearContact).performClick();
        assertEquals("https://audiobook-app.example/", shadowOf(home).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.linearFollow).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals("https://youtube.example/@audiobook", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() {
        View profile = profile(newUser());
        HomeActivity home = HomeActivity.instance;
        // Logout takes effect only after the confirm button in the dialog it raises is clicked.
        profile.findViewById(R.id.linearLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a bit mask because the intent can carry other flags as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout removes the stored uid and both the "userId" and "userEmail" keys.
        assertNull(new PrefManager(context()).getFirebaseUid());
        assertFalse(prefs().contains("userId"));
        assertFalse(prefs().contains("userEmail"));
    }
}
