/*
 * Shows the benefits of the plan passed in from the plan list, streams a promo video whose link
 * comes from the app config, and sends the user on to one of two payment screens with the user id,
 * plan id, price and payment method. onCreate fills the benefit texts from the plan extra, hides
 * the pay button behind a spinner, and calls getAppConfig. Only a config response that contains
 * data starts playVideoPlayer, sets paymentMethod and shows the button. The video plays through a
 * MediaPlayer that draws on the VideoView's surface, and the MediaController drives it through
 * playerControl. videoSurface links the surface callbacks to the player, whichever of the two is
 * ready first; onPause pauses the player and onDestroy releases it.
 */
package com.android.audiobook.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.AppConfigModelClass;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.notification.PrefManager;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumVideoActivity extends AppCompatActivity {
    VideoView videoView;
    ProgressBar progressBar;
    ProgressBar progressBarLoading;
    private MediaController mediaController;
    PrefManager prefManager;
    RetrofitInstance retrofitInstance;
    PlansModelClass plan;
    TextView tvBenefit1, tvBenefit2, tvBenefit3, tvBenefit4;
    ImageView imgBack;
    /**
     * Created in playVideoPlayer after the config arrives and set back to null in onDestroy, so
     * every use outside playerControl checks it for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The VideoView's surface while it exists; mediaPlayer draws on it.
     */
    private SurfaceHolder videoSurface;
    ConstraintLayout consBT;

    /**
     * The controller drives mediaPlayer: the VideoView never gets a video of its own to control.
     */
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override public void start() { mediaPlayer.start(); }
        @Override public void pause() { mediaPlayer.pause(); }
        @Override public int getDuration() { return mediaPlayer.getDuration(); }
        @Override public int getCurrentPosition() { return mediaPlayer.getCurrentPosition(); }
        @Override public void seekTo(int pos) { mediaPlayer.seekTo(pos); }
        @Override public boolean isPlaying() { return mediaPlayer.isPlaying(); }
        // Always 0, so the controller never shows a buffered range; the three can* methods return
        // true, so pause and both seek directions stay enabled.
        @Override public int getBufferPercentage() { return 0; }
        @Override public boolean canPause() { return true; }
        @Override public boolean canSeekBackward() { return true; }
        @Override public boolean canSeekForward() { return true; }
        @Override public int getAudioSessionId() { return mediaPlayer.getAudioSessionId(); }
    };

    SharedPreferences preferences;
    String AUDIO_PREF = "AudioPref";
    /**
     * These four values stay empty strings when the plan extra, the stored user id or the config
     * is missing, and they go into the payment extras as they are.
     */
    String mUserId = "";
    String mPlanId = "";
    String paymentMethod = "";
    String price = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_premium_video);
        prefManager = new PrefManager(this);
        retrofitInstance = new RetrofitInstance(getApplicationContext());
        // Mode 0 is MODE_PRIVATE; "userId" is read once here and is "" if it was never stored.
        preferences = getSharedPreferences(AUDIO_PREF, 0);
        mUserId = preferences.getString("userId", "");
        // Null when the screen is started without the extra; in that case the benefit texts keep
        // their layout text and mPlanId and price stay "".
        plan = getIntent().getParcelableExtra("planData");
        tvBenefit1 = findViewById(R.id.textView17);
        tvBenefit2 = findViewById(R.id.textView18);
        tvBenefit3 = findViewById(R.id.textView19);
        tvBenefit4 = findViewById(R.id.textView20);
        if (plan != null) {
            tvBenefit1.setText(plan.getBenifit1());
            tvBenefit2.setText(plan.getBenifit2());
            tvBenefit3.setText(plan.getBenifit3());
            tvBenefit4.setText(plan.getBenifit4());
            mPlanId = plan.getId();
            // Concatenating with "" turns whatever getPrice returns into its String form for the
            // payment extras.
            price = "" + plan.getPrice();
        }
        imgBack = findViewById(R.id.imageView32);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes, so the user returns to the screen underneath, which
                // PremiumActivity leaves open when it starts this one.
                finish();
            }
        });
        consBT = findViewById(R.id.constraintLayout2);
        progressBar = findViewById(R.id.progressBar3);
        progressBarLoading = findViewById(R.id.progressBar5);
        // The button stays hidden until getAppConfig succeeds, so it is never shown before
        // paymentMethod has been read from the config.
        progressBarLoading.setVisibility(View.VISIBLE);
        consBT.setVisibility(View.GONE);
        // Called before videoView and mediaController are assigned, but the callback is posted to
        // the main thread and cannot run until onCreate returns, so both are set by then.
        getAppConfig();
        videoView = findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
        // The surface is made again when the screen comes back from the background.
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // The holder is kept so a player created later can draw on it, and a player that
                // already exists is attached to the new surface.
                videoSurface = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Cleared so a player created after this point does not get a surface that is
                // gone.
                videoSurface = null;
            }
        });
        // Read once, so a change to the stored method while this screen is open is not picked up
        // before the click.
        String value = prefManager.getString("pp_upi_method");
        // Route to the PhonePe checkout or the plain UPI screen depending on the configured method
        consBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // Objects.equals accepts a null value; null, or any value other than this literal,
                // takes the UPI branch below.
                if (Objects.equals(value, "phonepe")) {
                    Intent intent = new Intent(PremiumVideoActivity.this, NewPaymentActivity.class);
                    intent.putExtra("userId", mUserId);
                    intent.putExtra("planId", mPlanId);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("price", price);
                    startActivity(intent);
                    // Finishing this screen means back from the payment screen returns to the plan
                    // list, not to this video.
                    finish();
                } else {
                    Intent intent = new Intent(PremiumVideoActivity.this, UPIPaymentActivity.class);
                    intent.putExtra("userId", mUserId);
                    intent.putExtra("planId", mPlanId);
                    intent.putExtra("paymentMethod", paymentMethod);
                    intent.putExtra("price", price);
                    // The static field is read at click time, so it carries whatever HomeActivity
                    // holds at that moment.
                    intent.putExtra("upi_id", HomeActivity.upi_id);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    private void getAppConfig() {
        retrofitInstance.getRetrofitAPI().getAppConfig().enqueue(new Callback<AppConfigModelClass>() {
            @Override
            public void onResponse(Call<AppConfigModelClass> call, Response<AppConfigModelClass> response) {
                // If the data is null or the call fails, the loading spinner gives way to a
                // message and the pay button stays hidden.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // playVideoPlayer catches its own exceptions, so a bad link still lets
                            // paymentMethod be set and the button be shown.
                            playVideoPlayer(response.body().getData().getPremiumVideoLink());
                            paymentMethod = response.body().getData().getPaymentMethod();
                            progressBarLoading.setVisibility(View.GONE);
                            consBT.setVisibility(View.VISIBLE);
                        } else {
                            // Log an error if data is null, but prevent crash
                            Log.e("PremiumVideoActivity", "getAppConfig: Data is null in response body.");
                            showConfigError();
                        }
                    } else {
                        showConfigError();
                    }
                } else {
                    // Log API error details
                    Log.e("PremiumVideoActivity", "getAppConfig: API call not successful: " + response.message());
                    showConfigError();
                }
            }

            @Override
            public void onFailure(Call<AppConfigModelClass> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                showConfigError();
            }
        });
    }

    /**
     * Only the loading spinner is hidden; the pay button stays GONE and nothing here retries the
     * request.
     */
    private void showConfigError() {
        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(this, "Unable to load the plan details. Please try again.", Toast.LENGTH_SHORT).show();
    }

    private void playVideoPlayer(String link) {
        // Releases any earlier player before a new one replaces it, so a repeat call does not keep
        // two players holding resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();

        try {
            // videoSurface is null if the surface is not ready yet; MediaPlayer then plays without
            // a picture until surfaceCreated attaches the holder.
            mediaPlayer.setDisplay(videoSurface);
            // Attempt to set the data source
            mediaPlayer.setDataSource(link);
            // The listeners are set after prepareAsync, which still works because the player was
            // created on the main thread and posts its events to that thread's looper, so none can
            // run before this method returns.
            mediaPlayer.prepareAsync(); // Prepare asynchronously for network streams

            progressBar.setVisibility(View.VISIBLE); // Show progress bar while preparing

            mediaPlayer.setOnPreparedListener(mp -> {
                progressBar.setVisibility(View.GONE); // Hide progress bar
                mediaPlayer.start();
                // playerControl is handed over only after preparation, so the controller's calls
                // never reach a player that is not yet prepared.
                mediaController.setMediaPlayer(playerControl);
                mediaController.setEnabled(true);
                mediaController.show();
                // The controller hides itself after a while, and tapping the video brings it back.
                videoView.setOnClickListener(v -> mediaController.show());
                videoView.requestFocus();
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                progressBar.setVisibility(View.GONE); // Hide progress bar on error
                Toast.makeText(PremiumVideoActivity.this, "Error playing video: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
                Log.e("PremiumVideoActivity", "MediaPlayer Error: what=" + what + ", extra=" + extra);
                // Returning true stops MediaPlayer from also calling an OnCompletionListener for
                // this error.
                return true; // Return true to indicate that the error was handled
            });

        } catch (IOException e) {
            // Catch IOExceptions (e.g., invalid URL, network issues)
            Log.e("PremiumVideoActivity", "Error setting data source: " + e.getMessage());
            // In all four catch blocks the failed player stays assigned to mediaPlayer and is
            // released later, either by onDestroy or by the next playVideoPlayer call.
            Toast.makeText(this, "Error preparing video: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE); // Ensure progress bar is hidden on error
        } catch (IllegalArgumentException e) {
            // Catch IllegalArgumentException (e.g., invalid parameters for setDataSource)
            Log.e("PremiumVideoActivity", "Illegal argument for data source: " + e.getMessage());
            Toast.makeText(this, "Invalid video link: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE); // Ensure progress bar is hidden on error
        } catch (SecurityException e) {
            // Catch SecurityException (e.g., missing internet permission, or restricted URL)
            Log.e("PremiumVideoActivity", "Security exception for data source: " + e.getMessage());
            Toast.makeText(this, "Security error for video link: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE); // Ensure progress bar is hidden on error
        } catch (IllegalStateException e) {
            // Catch IllegalStateException (e.g., setting data source in wrong state)
            Log.e("PremiumVideoActivity", "Illegal state for MediaPlayer: " + e.getMessage());
            Toast.makeText(this, "Video player in illegal state: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE); // Ensure progress bar is hidden on error
        }
    }

    @Override
    protected void onResume() {
        // Nothing is restarted here, so a video paused in onPause stays paused until the user
        // presses play on the controller.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a player that is actually playing, so a player that is still preparing or
        // already stopped is not asked to pause.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Setting the field to null after release makes the null checks in the click handler
            // and surfaceCreated skip the freed player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaController != null) {
            mediaController.hide();
            mediaController = null;
        }
    }
}
