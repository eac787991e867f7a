/*
 * Exercises audio playback across BookDetailsActivity, its FullscreenBottomSheet, the mini player
 * in HomeActivity, the AudioService notification and PlayMainActivity. The player lives in
 * HomeActivity.mediaPlayer, so most tests start home() before opening details, mark the episodes
 * they will play with playable(), tap an episode and then wait on that player and the mini
 * player's counter. Controls are driven from the sheet, the mini player and service intents.
 * Outcomes are read from the player, ShadowMediaPlayer states, toasts and the resource ids of icon
 * drawables.
 */
package com.android.audiobook.screens;

import static com.android.audiobook.TestApp.BROKEN_OFF;
import static com.android.audiobook.TestApp.await;
import static com.android.audiobook.TestApp.click;
import static com.android.audiobook.TestApp.context;
import static com.android.audiobook.TestApp.home;
import static com.android.audiobook.TestApp.newUser;
import static com.android.audiobook.TestApp.playable;
import static com.android.audiobook.TestApp.rawServer;
import static com.android.audiobook.TestApp.signIn;
import static com.android.audiobook.TestApp.text;
import static com.android.audiobook.TestApp.started;
import static com.android.audiobook.TestApp.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.EpisodesModelClass;
import com.android.audiobook.customclasses.FullscreenBottomSheet;
import com.android.audiobook.notification.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE);
    }

    /**
     * Icons are told apart by the resource id their drawable was created from, for example
     * bt_pause_icon against bt_play_icon.
     */
    private static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits until episodeList has been filled from the server, so a tap has an item to act on. The
     * controller is returned so callers can recreate or destroy the screen.
     */
    private static ActivityController<BookDetailsActivity> detailsController(String bookId, String title) {
        Intent intent = new Intent(context(), BookDetailsActivity.class)
                .putExtra("item", BrowseTest.book(bookId, title, "", bookId + ".png"));
        ActivityController<BookDetailsActivity> controller = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup();
        await(() -> controller.get().episodeList.size() > 0);
        return controller;
    }

    private static BookDetailsActivity details(String bookId, String title) {
        return detailsController(bookId, title).get();
    }

    /**
     * Waits for the real EpisodesAdapter before clicking; an earlier adapter would not handle the
     * tap.
     */
    private static void tapEpisode(BookDetailsActivity details, int position) {
        RecyclerView episodes = details.findViewById(R.id.rvEpisodes);
        await(() -> episodes.getAdapter() != null && episodes.getAdapter().getClass().getSimpleName().equals("EpisodesAdapter"));
        click(episodes, position);
    }

    /**
     * Finds the sheet by its fragment tag and returns its root view for lookups.
     */
    private static View sheet(BookDetailsActivity details) {
        FullscreenBottomSheet sheet = (FullscreenBottomSheet) details.getSupportFragmentManager().findFragmentByTag("FullscreenBottomSheet");
        return sheet.getView();
    }

    /**
     * The counter reads "position/total", so "1/3" is the first of three episodes.
     */
    private static void awaitPlaying(HomeActivity home, String counter) {
        await(() -> home.mediaPlayer != null && home.mediaPlayer.isPlaying() && text(home, R.id.textView42).equals(counter));
    }

    @Test
    public void tappingAFreeEpisodePlaysItInTheSheetAndTheMiniPlayer() {
        signIn(newUser());
        playable("e11");
        HomeActivity home = home();
        // The controller is kept so the screen can be recreated later in the test.
        ActivityController<BookDetailsActivity> controller = detailsController("b1", "The River Path");
        BookDetailsActivity details = controller.get();
        tapEpisode(details, 0);
        awaitPlaying(home, "1/3");

        assertEquals("Chapter 1: The Spring", text(home, R.id.textView41));
        assertEquals(View.VISIBLE, home.includeSheet.getVisibility());
        assertEquals(R.drawable.bt_pause_icon, imageOf(home.includeSheet, R.id.imageView29));
        assertEquals("The River Path", text(sheet(details), R.id.textView35));
        assertEquals("Chapter 1: The Spring", text(sheet(details), R.id.textView36));
        // Playing stores the book id, which the restart test relies on.
        assertEquals("b1", prefs().getString("SelectedBookID", ""));
        ImageView cover = sheet(details).findViewById(R.id.imageView22);
        await(() -> cover.getDrawable() != null);

        // A rotation makes the screen anew; the sheet, whose episode list is gone, closes.
        controller.recreate();
        // Both conditions are awaited, because the new screen reloads its list and then the sheet
        // closes. Playback continues because the player belongs to HomeActivity, not to the
        // recreated screen.
        await(() -> controller.get().episodeList.size() > 0
                && controller.get().getSupportFragmentManager().findFragmentByTag("FullscreenBottomSheet") == null);
        assertTrue(home.mediaPlayer.isPlaying());
    }

    @Test
    public void sheetAndMiniPlayerControlThePlayer() {
        // A premium account: the test waits for the "premium" preference to become "true" before
        // opening episodes.
        signIn("uid-premium");
        playable("e21");
        playable("e22");
        HomeActivity home = home();
        await(() -> prefs().getString("premium", "").equals("true"));
        BookDetailsActivity details = details("b2", "Small Habits");
        tapEpisode(details, 0);
        awaitPlaying(home, "1/2");
        View sheet = sheet(details);

        // Previous on the first episode only raises a toast.
        sheet.findViewById(R.id.imageView24).performClick();
        assertEquals("Already Playing First Episode", ShadowToast.getTextOfLatestToast());

        // imageView26 toggles pause and play and keeps both icons in step: the mini player's icon
        // and the sheet's icon.
        sheet.findViewById(R.id.imageView26).performClick();
        assertFalse(home.mediaPlayer.isPlaying());
        assertEquals(R.drawable.bt_play_icon, imageOf(home.includeSheet, R.id.imageView29));
        assertEquals(R.drawable.playbt, imageOf(sheet, R.id.imageView26));
        sheet.findViewById(R.id.imageView26).performClick();
        assertTrue(home.mediaPlayer.isPlaying());

        // Forward must move at least 10,000 ms. The rewind check allows for playback continuing
        // during the wait: from 12,000 ms, for example, the position must fall below 3,000.
        int before = home.mediaPlayer.getCurrentPosition();
        sheet.findViewById(R.id.imageView24j).performClick();
        await(() -> home.mediaPlayer.isPlaying() && home.mediaPlayer.getCurrentPosition() >= before + 10_000);
        int forward = home.mediaPlayer.getCurrentPosition();
        sheet.findViewById(R.id.imageView25).performClick();
        await(() -> home.mediaPlayer.isPlaying() && home.mediaPlayer.getCurrentPosition() < forward - 9_000);

        // Starting a drag pauses the player. Progress is in milliseconds, so 40,000 seeks to 40 s,
        // and releasing the drag resumes playback there.
        SeekBar seekBar = sheet.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        assertFalse(home.mediaPlayer.isPlaying());
        seekBar.setProgress(40_000);
        drag.onStopTrackingTouch(seekBar);
        await(() -> home.mediaPlayer.isPlaying() && home.mediaPlayer.getCurrentPosition() >= 40_000);

        // Each tap advances the speed in a cycle: 1x to 1.5x, to 2x, and back to 1x.
        View speed = sheet.findViewById(R.id.linearLayout6);
        speed.performClick();
        assertEquals("Speed (1.5x)", text(sheet, R.id.textView39));
        speed.performClick();
        assertEquals("Speed (2x)", text(sheet, R.id.textView39));
        speed.performClick();
        assertEquals("Speed (1x)", text(sheet, R.id.textView39));

        // Next moves to episode 2 of 2. Pressing it again on the last episode only raises a toast.
        sheet.findViewById(R.id.imageView25j).performClick();
        awaitPlaying(home, "2/2");
        assertEquals("Keep Going", text(sheet, R.id.textView36));
        sheet.findViewById(R.id.imageView25j).performClick();
        assertEquals("Already Playing Last Episode", ShadowToast.getTextOfLatestToast());

        // After the close button, the sheet's dialog is either gone or hidden.
        sheet.findViewById(R.id.imageView21).performClick();
        FullscreenBottomSheet shown = (FullscreenBottomSheet) details.getSupportFragmentManager().findFragmentByTag("FullscreenBottomSheet");
        await(() -> shown.getDialog() == null || !shown.getDialog().isShowing());

        // The player is kept first because closing sets home.mediaPlayer to null. The mini
        // player's close then releases the player, hides the sheet and stops AudioService.
        MediaPlayer player = home.mediaPlayer;
        home.findViewById(R.id.imageView10).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(home.mediaPlayer);
        assertEquals(View.GONE, home.includeSheet.getVisibility());
        assertEquals(AudioService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void premiumEpisodesOpenThePremiumScreenUnlessTheUserIsPremium() {
        signIn(newUser());
        playable("e11");
        HomeActivity home = home();
        // A new user is not premium. The third episode, at position 2, opens PremiumActivity and
        // pauses the episode already playing.
        await(() -> prefs().getString("premium", "").equals("false"));
        BookDetailsActivity details = details("b1", "The River Path");
        tapEpisode(details, 0);
        awaitPlaying(home, "1/3");
        tapEpisode(details, 2);
        Robolectric.buildActivity(PremiumActivity.class, started(home, PremiumActivity.class)).setup();
        assertFalse(home.mediaPlayer.isPlaying());
        assertEquals(R.drawable.bt_play_icon, imageOf(home.includeSheet, R.id.imageView29));

        // The server refuses a user who only claims premium.
        prefs().edit().putString("premium", "true").apply();
        // Setting only the local preference is not enough. The server refuses, so the premium
        // screen opens again with its toast, and the mini player is hidden.
        tapEpisode(details, 2);
        await(() -> started(home, PremiumActivity.class) != null);
        assertEquals("Premium Required. Please subscribe.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.includeSheet.getVisibility());
    }

    private static String json(String body) {
        // Builds a raw HTTP response. Content-Length uses the character count, which equals the
        // byte count for the ASCII bodies used here.
        return "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
    }

    @Test
    public void aRefusedOrFailedEpisodeRequestGivesThePlayButtonsBack() {
        signIn(newUser());
        playable("e11");
        HomeActivity home = home();
        BookDetailsActivity details = details("b1", "The River Path");
        tapEpisode(details, 0);
        awaitPlaying(home, "1/3");
        View sheet = sheet(details);

        // Each pair is a server answer and the toast it should cause: first a refusal carrying a
        // message, then a broken connection.
        String[][] answers = {{json("{\"status\":false,\"message\":\"Episode withdrawn\"}"), "Episode withdrawn"},
                {BROKEN_OFF, "Network error. Cannot play episode."}};
        for (String[] answer : answers) {
            // Only this round's request goes to the raw server, because home's retrofitInstance is
            // replaced by one built inside withApi.
            home.retrofitInstance = withApi(rawServer(answer[0]), () -> new RetrofitInstance(context()));
            sheet.findViewById(R.id.imageView25j).performClick();
            await(() -> answer[1].equals(ShadowToast.getTextOfLatestToast()));
            // After either failure, the spinner is hidden and both play buttons are shown again,
            // so the user can retry.
            assertEquals(View.GONE, home.findViewById(R.id.progressBar2).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.imageView29).getVisibility());
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.imageView26).getVisibility());
        }
    }

    @Test
    public void bookDetailsPlayButtonResumesTheLastPlayedEpisode() {
        signIn(newUser());
        playable("e12");
        // lastPlayed names e12, so the details play button resumes the second episode, "2/3", and
        // not the first.
        prefs().edit().putString("lastPlayed", "e12").apply();
        HomeActivity home = home();
        BookDetailsActivity details = details("b1", "The River Path");
        details.findViewById(R.id.consPlayBT).performClick();
        awaitPlaying(home, "2/3");
        assertEquals("Chapter 2: The Mill", text(home, R.id.textView41));
    }

    @Test
    public void notificationShowsThePlayerAndItsButtonsActOnIt() {
        signIn(newUser());
        playable("e11");
        playable("e12");
        HomeActivity home = home();
        // The service is created and started before playback, so it can post notification id 1
        // that the test reads.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create().startCommand(0, 1);
        BookDetailsActivity details = details("b1", "The River Path");
        tapEpisode(details, 0);
        awaitPlaying(home, "1/3");

        NotificationManager manager = context().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        // The RemoteViews are inflated so their text and icons can be read like ordinary views.
        View content = notification.contentView.apply(context(), null);
        assertEquals("The River Path", text(content, R.id.textView15));
        assertEquals("Chapter 1: The Spring", text(content, R.id.textView23));
        assertEquals(R.drawable.bt_pause_icon, imageOf(content, R.id.imageView9));

        // ACTION_PLAY toggles playback. While playing, it pauses and the notification switches to
        // the play icon.
        service.withIntent(new Intent(context(), AudioService.class).setAction(AudioService.ACTION_PLAY)).startCommand(0, 2);
        assertFalse(home.mediaPlayer.isPlaying());
        View paused = shadowOf(manager).getNotification(1).contentView.apply(context(), null);
        assertEquals(R.drawable.bt_play_icon, imageOf(paused, R.id.imageView9));

        // ACTION_NEXT moves to episode 2 and plays it, which awaitPlaying requires.
        service.withIntent(new Intent(context(), AudioService.class).setAction(AudioService.ACTION_NEXT)).startCommand(0, 3);
        awaitPlaying(home, "2/3");

        // The notification's tap intent carries action "act", and passing it to onNewIntent opens
        // the sheet over home.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("act", open.getStringExtra("action"));
        home.onNewIntent(open);
        await(() -> home.getSupportFragmentManager().findFragmentByTag("FullscreenBottomSheet") != null);

        MediaPlayer player = home.mediaPlayer;
        // ACTION_CLOSE hides the mini player and releases the player kept just above, after which
        // the service is destroyed.
        service.withIntent(new Intent(context(), AudioService.class).setAction(AudioService.ACTION_CLOSE)).startCommand(0, 4);
        assertEquals(View.GONE, home.includeSheet.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        service.destroy();
    }

    @Test
    public void playMainShowsTheSelectedBook() {
        // The screen takes the title and image from preferences and the episodes from the
        // "itemList" extra.
        prefs().edit().putString("SelectedBookTitle", "The River Path").putString("SelectedBookImage", "river.png").apply();
        ArrayList<EpisodesModelClass> episodes = new ArrayList<>();
        episodes.add(new EpisodesModelClass("e11", "Chapter 1: The Spring", "", "b1", true, 0));
        Intent intent = new Intent(context(), PlayMainActivity.class).putParcelableArrayListExtra("itemList", episodes);
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, intent).setup().get();
        assertEquals("The River Path", text(player, R.id.textView35));
        ImageView cover = player.findViewById(R.id.imageView22);
        await(() -> cover.getDrawable() != null);
    }

    @Test
    public void afterARestartTheMiniPlayerShowsTheLastSelectedBook() {
        signIn(newUser());
        playable("e12");
        // These preferences stand for an earlier session. currentEpisodesPosition 1 selects the
        // second episode, so the mini player shows "2/3" before anything is tapped.
        prefs().edit().putString("SelectedBookID", "b1").putString("SelectedBookImage", "river.png")
                .putString("SelectedBookTitle", "The River Path").putInt("currentEpisodesPosition", 1).apply();
        HomeActivity home = home();
        await(() -> home.includeSheet.getVisibility() == View.VISIBLE);
        assertEquals("Chapter 2: The Mill", text(home, R.id.textView41));
        assertEquals("2/3", text(home, R.id.textView42));

        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer Robolectric creates from this point on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        home.findViewById(R.id.imageView29).performClick();
        // The sheet and the mini player's delayed start each ask for the episode; both answers play it.
        await(() -> players.get() == 2);
        awaitPlaying(home, "2/3");
    }
}
