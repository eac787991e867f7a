/*
 * Shows a full-height, always-expanded bottom sheet player for one episode of a list and hands all
 * playback work to HomeActivity.instance. onCreateDialog builds the dialog and stretches it once
 * it is shown. onViewCreated finds the views, fills book and episode text through updateUiData,
 * gives the views to HomeActivity and starts AudioService if it is not yet running. It then
 * replays, resyncs or loads the episode based on the "lastPlayed" and "isAudioPlay" preferences.
 * Later buttons and seek gestures are forwarded to HomeActivity, and previous and next also
 * receive the episode list.
 */
package com.android.audiobook.customclasses;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.notification.AudioService;
import com.android.audiobook.screens.HomeActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Full-height bottom sheet that plays the episode at episodePosition in episodeList, routing
 * every control to HomeActivity.instance.
 */
public class FullscreenBottomSheet extends BottomSheetDialogFragment {

    /**
     * Views are looked up in onViewCreated and stay null until then, so updateUiData must not run
     * earlier.
     */
    ImageView imgLogo, imgBackLogo, img10Prev, img10Next, imgPrevEpisode, imgNextEpisode, imgPlayPauseBt, imgClose;
    TextView tvBookName, tvEpisodeName, tvProgressBottomSheet, tvTotalDurationBottomSheet, tvSpeed;
    LinearLayout laySpeed;
    ProgressBar progressBar;
    SeekBar seekBar;
    /**
     * Context and preferences are set only by the three-argument constructor; the no-argument one
     * leaves both null.
     */
    Context context;
    SharedPreferences preferences;
    /**
     * Preferences file name; this class reads the keys "lastPlayed", "isAudioPlay",
     * "SelectedBookImage" and "SelectedBookTitle" from it but writes none.
     */
    String AUDIO_PREF = "AudioPref";
    String IMAGE_URL = RetrofitInstance.IMAGE_URL;
    /**
     * episodePosition indexes episodeList; that episode's id and name drive the playback request
     * and the title text.
     */
    List<EpisodeForUser> episodeList;
    int episodePosition;

    public FullscreenBottomSheet(List<EpisodeForUser> episodeList, int episodePosition, Context context) {
        this.episodeList = episodeList;
        this.episodePosition = episodePosition;
        this.context = context;
        preferences = context.getSharedPreferences(AUDIO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The system recreates a shown sheet through this constructor, after a rotation or a process
     * restore. Its episode list is gone then, so that sheet closes at once.
     */
    public FullscreenBottomSheet() {
    }

    /**
     * Set in onCreateDialog and used by the close button to dismiss the sheet.
     */
    BottomSheetDialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new BottomSheetDialog(requireContext(), getTheme());

        // The sheet container and its behavior are only reachable once the dialog is shown, so
        // height and state are set in the show listener.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);

                // Set the height to match parent
                setupFullHeight(bottomSheet);

                // Set initial state and prevent collapsing
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Hideable with collapse skipped, so a downward drag dismisses the sheet instead
                // of leaving it at peek height.
                behavior.setHideable(true);
                behavior.setSkipCollapsed(true);

            }
        });

        return dialog;
    }

    private void setupFullHeight(View bottomSheet) {
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // MATCH_PARENT makes the container fill the dialog window's height instead of wrapping its
        // content.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(com.android.audiobook.R.layout.playermain_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list means the no-argument constructor built this sheet, and returning here keeps
        // later lines from using the null list, context or preferences. The state-loss variant
        // avoids the exception a plain dismiss throws after state has been saved.
        if (episodeList == null) {
            dismissAllowingStateLoss();
            return;
        }
        imgLogo = view.findViewById(com.android.audiobook.R.id.imageView22);
        imgBackLogo = view.findViewById(com.android.audiobook.R.id.imageView20);
        tvBookName = view.findViewById(com.android.audiobook.R.id.textView35);
        tvEpisodeName = view.findViewById(com.android.audiobook.R.id.textView36);
        img10Prev = view.findViewById(com.android.audiobook.R.id.imageView25);
        img10Next = view.findViewById(com.android.audiobook.R.id.imageView24j);
        imgPrevEpisode = view.findViewById(com.android.audiobook.R.id.imageView24);
        imgNextEpisode = view.findViewById(com.android.audiobook.R.id.imageView25j);
        imgPlayPauseBt = view.findViewById(com.android.audiobook.R.id.imageView26);
        progressBar = view.findViewById(com.android.audiobook.R.id.progressBar);
        seekBar = view.findViewById(com.android.audiobook.R.id.seekBar);
        tvProgressBottomSheet = view.findViewById(com.android.audiobook.R.id.textView37);
        tvTotalDurationBottomSheet = view.findViewById(com.android.audiobook.R.id.textView38);
        laySpeed = view.findViewById(com.android.audiobook.R.id.linearLayout6);
        tvSpeed = view.findViewById(com.android.audiobook.R.id.textView39);
        imgClose = view.findViewById(com.android.audiobook.R.id.imageView21);

        // Runs after all findViewById calls because it writes into tvBookName, tvEpisodeName and
        // both image views.
        updateUiData();

        // Hands these views to HomeActivity.instance, then shows the spinner and hides the
        // play/pause button.
        HomeActivity.instance.initBottomSheetViews(imgPlayPauseBt, progressBar, seekBar, tvProgressBottomSheet, tvTotalDurationBottomSheet, tvBookName, tvEpisodeName, imgLogo, imgBackLogo, tvSpeed);
        progressBar.setVisibility(View.VISIBLE);
        imgPlayPauseBt.setVisibility(View.GONE);

        Intent serviceIntent = new Intent(context, AudioService.class);
        // The foreground service is started and its notification shown only when
        // isServiceNotRunning finds no running AudioService, so reopening the sheet does not start
        // it a second time.
        if (isServiceNotRunning()) {
            context.startForegroundService(serviceIntent);
            AudioService.showCustomNotification(context);
        }

        if (HomeActivity.instance != null) {
            HomeActivity.instance.showProgress();
        }
        // Three cases follow. The same episode as "lastPlayed" with "isAudioPlay" not "true" is
        // requested again. The same episode while playing only resyncs the seek position. Any
        // other episode, including when "lastPlayed" is empty, refreshes the notification logo and
        // is requested. Example: lastPlayed "17", episode id "17" and isAudioPlay "true" call
        // updateSeekPosition only.
        String lastPlayed = preferences.getString("lastPlayed", "");
        if (lastPlayed.equals(episodeList.get(episodePosition).getId()) && !lastPlayed.isEmpty()) {
            if (!preferences.getString("isAudioPlay", "").equals("true")) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.requestAndPlayEpisode(episodeList.get(episodePosition).getId(), episodePosition);
                }
            } else {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.updateSeekPosition();
                }
            }
        } else {
            AudioService.updateLogo(context);
            if (HomeActivity.instance != null) {
                progressBar.setVisibility(View.VISIBLE);
                imgPlayPauseBt.setVisibility(View.GONE);
                HomeActivity.instance.requestAndPlayEpisode(episodeList.get(episodePosition).getId(), episodePosition);
            }
        }

        // Each control below checks HomeActivity.instance before forwarding, so a tap while it is
        // null does nothing.
        imgPlayPauseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.playAndPauseAudio();
                }
            }
        });

        img10Prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.prev10Second();
                }
            }
        });

        img10Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.next10Second();
                }
            }
        });

        // Touch start calls removeCallBackAndPausePlayer and touch end calls
        // updateSeekNewPosition, so one seek is sent per drag rather than one per progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seeking is applied when the drag ends.
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.removeCallBackAndPausePlayer();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.updateSeekNewPosition();
                }
            }
        });

        imgPrevEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    // The whole episodeList is passed, so previous and next work within the list
                    // the sheet was opened from.
                    HomeActivity.instance.playPreviousEpisode(episodeList);
                }
            }
        });

        imgNextEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.playNextEpisode(episodeList);
                }
            }
        });

        laySpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.updateAudioSpeed();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through the dialog built in onCreateDialog; no HomeActivity call is made
                // on close.
                dialog.dismiss();
            }
        });

    }

    /**
     * Loads the same book image twice from IMAGE_URL plus the "SelectedBookImage" name: blurred
     * with radius 25 and sampling 3 for the background, and plain for the logo. The views must
     * already be found, so this may only be called once onViewCreated has looked them up.
     */
    public void updateUiData() {
        String bookImage = preferences.getString("SelectedBookImage", "");
        Glide.with(context).load(IMAGE_URL + bookImage).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(imgBackLogo);
        Glide.with(context).load(IMAGE_URL + bookImage).into(imgLogo);
        tvBookName.setText(preferences.getString("SelectedBookTitle", ""));
        // Throws IndexOutOfBoundsException if episodePosition is outside episodeList.
        tvEpisodeName.setText(episodeList.get(episodePosition).getEpisodeName());
    }

    /**
     * Returns false as soon as a running service's class name matches AudioService, and true
     * otherwise, including when no ActivityManager is available. getRunningServices is deprecated
     * and on newer Android reports only the caller's own services, which still covers AudioService
     * in this app's package.
     */
    private boolean isServiceNotRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (AudioService.class.getName().equals(service.service.getClassName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
