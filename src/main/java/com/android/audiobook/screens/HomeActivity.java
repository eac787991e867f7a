/*
 * Runs the app's main screen: it swaps the four bottom-navigation fragments and drives a mini
 * player bar (includeSheet) for the book last picked in the "AudioPref" preferences. It also holds
 * the single MediaPlayer that FullscreenBottomSheet and AudioService control through its public
 * methods and the static instance. Playback goes getEpisodes into receivedList, then
 * requestAndPlayEpisode fetches a streaming URL, playAudio prepares it asynchronously, and
 * updateAudioPosition ticks the seek bar and saves the position. Sheet views used by the playback
 * methods are only bound through initBottomSheetViews, so that call must come first. onResume
 * checks the login, reloads the bar and refreshes the user data.
 */
package com.android.audiobook.screens;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.AppConfigModelClass;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.apiclasses.StreamingUrlResponse;
import com.android.audiobook.apiclasses.UserDetailDataClass;
import com.android.audiobook.apiclasses.UserDetailModelClass;
import com.android.audiobook.customclasses.FullscreenBottomSheet;
import com.android.audiobook.customclasses.MediaPlayerSpeedController;
import com.android.audiobook.fragments.CategoryFragment;
import com.android.audiobook.fragments.HomeFragment;
import com.android.audiobook.fragments.PremiumFragment;
import com.android.audiobook.fragments.ProfileFragment;
import com.android.audiobook.notification.AudioService;
import com.android.audiobook.notification.PrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {

    /**
     * Request code for the notification permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;
    BottomNavigationView bottomNavigationView;
    /**
     * Base address that each stored book image name is appended to before Glide loads it.
     */
    private static final String IMAGE_URL = RetrofitInstance.IMAGE_URL;

    /**
     * Created when the activity object is built, so it posts to the main thread; it carries the
     * repeating position update, and removeCallBackAndPausePlayer clears everything on it.
     */
    Handler handler=new Handler();
    Runnable updatePositionRunnable;
    /**
     * Null means no stream is loaded; the play, next and previous buttons branch on this, and the
     * close path, disableBottom, stopMedia and a 403 reply release it and set it back to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * The *BottomSheet views and tvAudioSpeed belong to the full-screen sheet and are set only in
     * initBottomSheetViews; the rest come from the activity layout in onCreate.
     */
    ImageView imgPlayPauseBottomSheet,imgLogoBottomSheet,imgBackLogoBottomSheet,imgSheetLogo,imgPrevEP,imgNextEP,imgBottomPlay,imgCloseBT;
    ProgressBar progressBarBottomSheet,progressBar2;
    SeekBar seekBarBottomSheet;
    TextView tvProgressBottomSheet, tvTotalDurationBottomSheet, tvBookNameBottomSheet, tvEpisodeNameBottomSheet,tvAudioSpeed,tvSheetChapterName,tvSheetTotalEpisode;
    SharedPreferences preferences;
    /**
     * Name of the preferences file that holds the selected book, episode index, playback position
     * and isAudioPlay flag.
     */
    String AUDIO_PREF="AudioPref";
    View includeSheet,mainActLayout;
    /**
     * Rebuilt for every prepared player in playAudio; stays null until the first stream is ready,
     * so updateAudioSpeed checks it first.
     */
    MediaPlayerSpeedController controller;
    PrefManager prefManager;
    ConstraintLayout consBottom;
    RetrofitInstance retrofitInstance;

    // A static instance of HomeActivity to allow services to access its context
    public static HomeActivity instance;
    /**
     * A fresh sheet is made each time it is opened; the reference is used by onBackPressed and
     * onNewIntent to check whether one is visible.
     */
    FullscreenBottomSheet bottomSheet;
    /**
     * Episodes of the selected book in server order; updateTotalEpisode replaces the whole
     * reference rather than copying into it.
     */
    List<EpisodeForUser> receivedList=new ArrayList<>();
    /**
     * Index into receivedList of the episode shown in the bar; loaded from
     * "currentEpisodesPosition" and saved again whenever it changes.
     */
    int currentEpisodePosition,totalEpisodes=0;
    /**
     * Static so other screens can read the configured payment values without holding this
     * activity; filled from the app config response.
     */
    public static String paymentMethods="";

    /**
     * Current playback rate and the matching tick interval of the position loop; updateAudioSpeed
     * cycles both together.
     */
    float audioSpeedFloat=1.0f;
    long seekUpdateSpeed=1000;

    boolean isFirstTime=true;
    public static String upi_id="";

    private static final String CHANNEL_ID = "custom_notification_channel";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags apply to this activity only, so the screen stays lit while the player is
        // showing.
        super.onCreate(savedInstanceState);
        // Keep screen on, show over lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_home);

        // Preferences, prefManager and retrofitInstance have to exist before getAppConfig,
        // getEpisodes and getUserDetail below, which all use them.
        preferences=getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        prefManager = new PrefManager(this);
        // Published before any AudioService call, since those static methods are handed this
        // reference to update the notification.
        instance = HomeActivity.this;
        retrofitInstance = new RetrofitInstance(getApplicationContext());
        getAppConfig();

        mainActLayout=findViewById(R.id.mainActLayout);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        includeSheet=findViewById(R.id.includeSheet);
        progressBar2=findViewById(R.id.progressBar2);
        progressBar2.setVisibility(View.GONE);
        tvSheetChapterName=findViewById(R.id.textView41);
        tvSheetTotalEpisode=findViewById(R.id.textView42);
        imgNextEP=findViewById(R.id.imageView30);
        imgPrevEP=findViewById(R.id.imageView28);
        imgSheetLogo=findViewById(R.id.imageView23);
        consBottom=findViewById(R.id.constraintLayout5);
        imgBottomPlay=findViewById(R.id.imageView29);
        imgCloseBT=findViewById(R.id.imageView10);

        // The mini bar stays hidden until an episode list arrives in getEpisodes.
        includeSheet.setVisibility(View.GONE);

        notificationPermission();

        // Load episodes of the last selected book
        String selectedBookId = preferences.getString("SelectedBookID", "");
        // Restores the last episode index so the bar shows the same episode as before.
        currentEpisodePosition = preferences.getInt("currentEpisodesPosition", 0);
        if (!selectedBookId.isEmpty()) {
            getEpisodes(selectedBookId);
        }

        getUserDetail();

        // No player exists yet at startup, so the saved playing flag is reset to "false".
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("isAudioPlay","false");
        editor.apply();

        loadFragment(new HomeFragment()); // Default fragment

        // Each item builds a new fragment; the listener returns true for every item, so the
        // selection is shown even when an id matches none of the four.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            if (item.getItemId() == R.id.navigation_home) {
                selectedFragment = new HomeFragment();
            } else if (item.getItemId() == R.id.navigation_category) {
                selectedFragment = new CategoryFragment();
            } else if (item.getItemId() == R.id.navigation_premium) {
                selectedFragment = new PremiumFragment();
            } else if (item.getItemId() == R.id.navigation_profile) {
                selectedFragment = new ProfileFragment();
            }

            if (selectedFragment != null) {
                loadFragment(selectedFragment);
            }
            return true;
        });

        // Tapping the bar opens the full-screen player for the current list and index.
        consBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet=new FullscreenBottomSheet(receivedList,currentEpisodePosition,HomeActivity.this);
                bottomSheet.show(
                        getSupportFragmentManager(), "FullscreenBottomSheet"
                );
            }
        });

        imgBottomPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bottomPlayMethod();
            }
        });

        imgPrevEP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPrevMethod();
            }
        });

        imgNextEP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomNextMethod();
            }
        });

        // Tears playback down completely: the player is stopped and released, SelectedBookID is
        // cleared so onResume will not bring the bar back, and the audio service is stopped.
        imgCloseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mediaPlayer!=null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("isAudioPlay","false");
                editor.putString("SelectedBookID", "");
                editor.apply();
                includeSheet.setVisibility(View.GONE);
                Intent serviceIntent = new Intent(getApplicationContext(), AudioService.class);
                stopService(serviceIntent);
            }
        });

        // Both calls run asynchronously; cancelPremiumByUser returns early until a MongoDB id has
        // been stored by a getUserDetail reply.
        checkForUpdate();
        cancelPremiumByUser();
    }

    /**
     * Checks for app updates by comparing the installed version with the latest version from the API.
     */
    private void checkForUpdate() {
        // Stays 0 if the package lookup fails. That is below any positive server version and
        // brings up the dialog.
        int currentAppVersion= 0;
        try {
            currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HomeActivity", "Package name not found: " + e.getMessage());
        }

        // Define a final variable here so it can be effectively final
        final int finalCurrentAppVersion = currentAppVersion;

        // Same config request as getAppConfig, so it sets the same static payment fields before
        // comparing the app version.
        retrofitInstance.getRetrofitAPI().getAppConfig().enqueue(new Callback<AppConfigModelClass>() {
            @Override
            public void onResponse(Call<AppConfigModelClass> call, Response<AppConfigModelClass> response) {
                if(response.isSuccessful())
                {
                    if(response.body()!=null)
                    {
                        if(response.body().getData()!=null)
                        {
                            // Stored in PrefManager under "pp_upi_method" as well as in the static
                            // field.
                            String upi_method=response.body().getData().getPaymentMethod();
                            paymentMethods = upi_method;
                            prefManager.setString("pp_upi_method",upi_method);

                            upi_id=response.body().getData().getUpiId();

                            int serverVersion = response.body().getData().getAppVersion();
                            String appLink = response.body().getData().getAppLink();

                            // Only a server version newer than the installed one asks for an update
                            if (finalCurrentAppVersion < serverVersion)
                            {
                                showUpdateDialog(appLink);
                            }
                        }
                        else
                        {
                            Log.e("HomeActivity", "getAppConfig: Data is null in response body.");
                        }
                    }
                }
                else
                {
                    Log.e("HomeActivity", "getAppConfig: API call not successful: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<AppConfigModelClass> call, Throwable t) {
                // A network failure is only logged; no dialog is shown.
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Shows a non-dismissible dialog to the user advising them to update the app.
     * @param appLink The URL link to the latest version of the app.
     */
    private void showUpdateDialog(String appLink) {
        // The dialog uses a custom layout, and its only action is the update button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_update_app, null);
        builder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        TextView dialogMessage = dialogView.findViewById(R.id.dialogMessage);
        Button updateButton = dialogView.findViewById(R.id.dialogUpdateNowButton);

        // Set the onClickListener for the button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link from the config falls back to a fixed page.
                String redirectLink = (appLink != null && !appLink.isEmpty()) ? appLink : "https://audiobook-app.example/";
                try {
                    // ACTION_VIEW lets the system pick an app for the link; if none can handle it
                    // the fixed page is tried instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectLink)));
                } catch (ActivityNotFoundException e) {
                    // Fallback when no activity can open the provided link
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://audiobook-app.example/")));
                }
                // The activity finishes after the link is opened, so the user cannot go back to
                // the app without updating.
                finish();
            }
        });

        // Make the dialog non-dismissible
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();

        // Guarded because getWindow can return null; when present the dialog is centred.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setGravity(Gravity.CENTER);
        }


        alertDialog.show();
    }

    /**
     * Sends the stored MongoDB user id to the cancelPremium endpoint. Both ids must be present:
     * the MongoDB id is saved only in a getUserDetail reply, so on a first launch the onCreate
     * call returns early and the onResume call may do the same.
     */
    public void cancelPremiumByUser() {
        String firebaseUid = prefManager.getFirebaseUid();
        String mongoDbId = prefManager.getMongoUserId(); // Use MongoDB User ID

        if (firebaseUid == null || firebaseUid.isEmpty() || mongoDbId == null || mongoDbId.isEmpty()) {
            Log.e("HomeActivity", "Firebase UID or MongoDB User ID is missing for cancelPremium. Cannot proceed with API call.");
            return;
        }

        Log.d("HomeActivity", "Calling cancelPremium with MongoDB User ID: " + mongoDbId);
        // The reply is only logged; no local premium flag is changed here.
        retrofitInstance.getRetrofitAPI().cancelPremium(mongoDbId).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> data) {
                if (data.isSuccessful() && data.body() != null) {
                    Log.d("HomeActivity", "cancelPremiumByUser: API call successful: " + data.body().getMessage());
                } else {
                    Log.e("HomeActivity", "cancelPremiumByUser: API call not successful: " + data.message());
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Looks up the user by the Firebase UID and copies the profile into the audio preferences,
     * where other screens can read it.
     */
    private void getUserDetail()
    {
        String firebaseUid = prefManager.getFirebaseUid();
        if (firebaseUid == null || firebaseUid.isEmpty()) {
            Log.e("HomeActivity", "Firebase UID is missing for getUserDetail. Cannot fetch user details.");
            // If UID is missing, we can't fetch details, so set N/A and return.
            setProfileDataToNA();
            return;
        }

        // Asynchronous; every failure branch below ends in setProfileDataToNA.
        retrofitInstance.getRetrofitAPI().getUserByFirebaseUid(firebaseUid).enqueue(new Callback<UserDetailModelClass>() {
            @Override
            public void onResponse(Call<UserDetailModelClass> call, Response<UserDetailModelClass> data) {
                if(data.isSuccessful())
                {
                    UserDetailModelClass userDetailModelClass=data.body();
                    if(userDetailModelClass!=null)
                    {
                        Log.d("HomeActivity", "getUserDetail: Full response body: " + userDetailModelClass.toString());

                        UserDetailDataClass user = userDetailModelClass.getData();

                        if (user != null) {
                            Log.d("HomeActivity", "getUserDetail: User data object is NOT null. User ID: " + user.getId());
                            // Store the MongoDB _id
                            if (user.getId() != null && !user.getId().isEmpty()) {
                                prefManager.setMongoUserId(user.getId());
                            }

                            if (user.getId() != null) {

                                // The two booleans are saved as the strings "true" or "false", so
                                // readers must compare strings.
                                SharedPreferences.Editor editor=preferences.edit();
                                editor.putString("userId",user.getId());
                                editor.putString("userName",user.getName());
                                editor.putString("userEmail",user.getEmail());
                                editor.putString("premium",String.valueOf(user.isPremium()));
                                editor.putString("mPasscode",user.getAccessPasscode());
                                editor.putString("adultContent",String.valueOf(user.isAdultContentEnabled()));
                                editor.apply();

                            } else {
                                Log.e("HomeActivity", "getUserDetail: user.getId() returned null.");
                                setProfileDataToNA(); // User ID is missing in the response data
                            }
                        } else {
                            Log.e("HomeActivity", "getUserDetail: UserDetailDataClass is null, cannot get user details. Raw response data field was null.");
                            setProfileDataToNA();
                        }
                    }
                    else
                    {
                        Log.e("HomeActivity", "getUserDetail: Response body (UserDetailModelClass) is null.");
                        setProfileDataToNA();
                    }
                }
                else
                {
                    Log.e("HomeActivity", "getUserDetail: API call not successful: " + data.message());
                    setProfileDataToNA();
                }
            }

            @Override
            public void onFailure(Call<UserDetailModelClass> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                setProfileDataToNA();
            }
        });
    }

    /**
     * Shared start for the bar's next button: it makes sure the foreground audio service and its
     * notification exist, then advances. With no player loaded, the sheet is shown first because
     * playNextEpisode writes to the sheet views, which are only set through initBottomSheetViews.
     */
    public void bottomNextMethod()
    {

        Intent intent = new Intent(this, AudioService.class);
        // startForegroundService is called only when AudioService is not already listed as
        // running, so a second start and notification are avoided.
        if (isServiceNotRunning()) {
            startForegroundService(intent);
            AudioService.showCustomNotification(this);
        }

        if(mediaPlayer==null)
        {
            progressBar2.setVisibility(View.VISIBLE);
            imgBottomPlay.setVisibility(View.GONE);

            AudioService.progressVisible(instance);

            bottomSheet = new FullscreenBottomSheet(receivedList, currentEpisodePosition, HomeActivity.this);
            bottomSheet.show(getSupportFragmentManager(), "FullscreenBottomSheet");

            // After a 1 ms delay, on a later main-loop turn, the sheet is dismissed and the next
            // episode is requested.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.dismiss();
                    playNextEpisode(receivedList);
                }
            }, 1);
        }
        else
        {
            playNextEpisode(receivedList);
        }
    }

    /**
     * Same sequence as bottomNextMethod, but steps back one episode.
     */
    public void bottomPrevMethod()
    {

        Intent intent = new Intent(this, AudioService.class);
        if (isServiceNotRunning()) {
            startForegroundService(intent);
            AudioService.showCustomNotification(this);
        }

        if(mediaPlayer==null)
        {
            progressBar2.setVisibility(View.VISIBLE);
            imgBottomPlay.setVisibility(View.GONE);

            AudioService.progressVisible(instance);

            bottomSheet = new FullscreenBottomSheet(receivedList, currentEpisodePosition, HomeActivity.this);
            bottomSheet.show(getSupportFragmentManager(), "FullscreenBottomSheet");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.dismiss();
                    playPreviousEpisode(receivedList);
                }
            }, 1);
        }
        else
        {
            playPreviousEpisode(receivedList);
        }
    }

    /**
     * With no player loaded, the saved episode is fetched and played; with one loaded, the button
     * only toggles play and pause.
     */
    public void bottomPlayMethod()
    {

        Intent intent = new Intent(this, AudioService.class);
        if (isServiceNotRunning()) {
            startForegroundService(intent);
            AudioService.showCustomNotification(this);
        }


        // Spinners stay up until playAudio's seek-complete listener or an error branch of
        // requestAndPlayEpisode hides them.
        if(mediaPlayer==null)
        {
            // Show all initial progress indicators
            progressBar2.setVisibility(View.VISIBLE);
            imgBottomPlay.setVisibility(View.GONE);
            AudioService.progressVisible(instance);

            bottomSheet = new FullscreenBottomSheet(receivedList, currentEpisodePosition, HomeActivity.this);
            bottomSheet.show(getSupportFragmentManager(), "FullscreenBottomSheet");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheet.dismiss();
                    // Play the episode at the saved position
                    if(!receivedList.isEmpty())
                    {
                        // Plays from the saved index; requestAndPlayEpisode saves that index again
                        // on success.
                        requestAndPlayEpisode(receivedList.get(currentEpisodePosition).getId(),currentEpisodePosition);
                    }
                }
            }, 1);
        }
        else
        {
            // A player exists here, so playAndPauseAudio can use it directly.
            playAndPauseAudio();
        }
    }

    /**
     * Replaces receivedList with the server's episodes for bookId and shows or hides the mini bar
     * to match.
     */
    private void getEpisodes(String bookId) {
        // Cleared before the request, so the old book's episodes are not shown while it runs or
        // after it is rejected.
        receivedList.clear();
        String firebaseUid = prefManager.getFirebaseUid();
        if (firebaseUid == null || firebaseUid.isEmpty()) {
            Log.e("HomeActivity", "Firebase UID is missing for getEpisodes. Cannot fetch episodes.");
            Toast.makeText(HomeActivity.this, "User not logged in. Please restart the app.", Toast.LENGTH_LONG).show();
            return;
        }

        // Call the Retrofit API to get episodes for the specific user using the bookId
        retrofitInstance.getRetrofitAPI().getEpisodesForUserByBookId(bookId).enqueue(new Callback<SimpleResponse<List<EpisodeForUser>>>() {
            @Override
            public void onResponse(Call<SimpleResponse<List<EpisodeForUser>>> call, Response<SimpleResponse<List<EpisodeForUser>>> response) {
                // Overlapping requests must not append the same episodes twice
                receivedList.clear();
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResponse<List<EpisodeForUser>> episodeResponse = response.body();
                    // The list is taken only when the body reports success and carries data;
                    // otherwise it stays empty and the bar is hidden below.
                    if (episodeResponse.isStatus() && episodeResponse.getData() != null) {
                        // Episodes fetched successfully. Update the receivedList.
                        receivedList.addAll(episodeResponse.getData());
                   } else {
                        // Handle error reported by the server
                        Log.e("HomeActivity", "Failed to fetch episodes: " + episodeResponse.getMessage());
                        Toast.makeText(HomeActivity.this, "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Handle non-successful HTTP response (e.g., 404, 500)
                    Log.e("HomeActivity", "API call failed: " + response.message());
                    Toast.makeText(HomeActivity.this, "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                }

                if(!receivedList.isEmpty())
                {
                    // Relies on currentEpisodePosition, read from preferences before the call,
                    // being a valid index into the new list.
                    totalEpisodes=receivedList.size();
                    includeSheet.setVisibility(View.VISIBLE);
                    tvSheetChapterName.setText(receivedList.get(currentEpisodePosition).getEpisodeName());
                    // Integer addition runs before string joining: index 2 of 12 episodes shows
                    // "3/12".
                    tvSheetTotalEpisode.setText(currentEpisodePosition+1+"/"+receivedList.size());

                    String selectedBookImage = preferences.getString("SelectedBookImage", "");
                    Log.d("HomeActivity", "SelectedBookImage from Prefs: " + selectedBookImage);
                    Log.d("HomeActivity", "Full image URL for Glide: " + IMAGE_URL + selectedBookImage);
                    // With no stored image name the sheet logo keeps whatever it showed before.
                    if (!selectedBookImage.isEmpty()) {
                        Glide.with(instance)
                                .load(IMAGE_URL + selectedBookImage)
                                .into(imgSheetLogo);
                    }
                }
                else
                {
                    includeSheet.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse<List<EpisodeForUser>>> call, Throwable t) {
                // Handle network failure (e.g., no internet, DNS issue)
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                Toast.makeText(HomeActivity.this, "Network error fetching episodes.", Toast.LENGTH_SHORT).show();
                // On a network failure the bar is hidden, so there are no controls without
                // episodes behind them.
                includeSheet.setVisibility(View.GONE);
            }
        });
    }


    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
     * prompt.
     */
    private void notificationPermission()
    {
        // For Android 13+ (Tiramisu), check for notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // If permission is not granted, request it
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_REQUEST_CODE
                );
            }
        }
    }

    /**
     * replace leaves only the new fragment in fragmentContainer.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither a grant nor a denial triggers any action here.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            }
        }
    }

    /**
     * Loads audioUrl into a new player and starts it at mPosition milliseconds once it is
     * prepared.
     */
    public void playAudio(String audioUrl, int mPosition)
    {
        // The previous player is released before the new one is made, so only one stream is ever
        // loaded.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(audioUrl);
            // prepareAsync returns at once; everything in onPrepared runs later on the main thread
            // when buffering finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seek bar range is the duration in milliseconds, so its progress can be
                    // passed straight to seekTo.
                    seekBarBottomSheet.setMax(mp.getDuration());
                    String formattedTotalDuration = formatDuration(mp.getDuration());
                    tvTotalDurationBottomSheet.setText(formattedTotalDuration);

                    // Callers pass 0, so this seek mainly produces the seek-complete callback that
                    // hides the spinners.
                    mp.seekTo(mPosition);
                    mp.start();
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("isAudioPlay","true");
                    editor.putInt("totalDuration",mp.getDuration());
                    editor.putInt("audioPosition",mp.getCurrentPosition());
                    editor.apply();

                    controller = new MediaPlayerSpeedController(mp);
                    // A new controller per player reapplies the chosen speed, so 1.5x or 2x
                    // carries across episodes.
                    controller.setPlaybackSpeed(audioSpeedFloat); // apply the current playback speed

                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            // Hide spinner
                            progressBarBottomSheet.setVisibility(View.GONE);
                            progressBar2.setVisibility(View.GONE);
                            imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                            imgBottomPlay.setVisibility(View.VISIBLE);

                           AudioService.playIconVisible(instance);

                        }
                    });

                    // Starts the position loop, which keeps running only while the player reports
                    // it is playing.
                    updateAudioPosition();
                    imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
                    imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);

                    AudioService.updatePauseIcon(instance);
                }
            });

        } catch (Exception e) {
            // A bad URL or player state: the player is dropped, so the next play asks for the
            // stream again, and the controls come back with a message.
            e.printStackTrace();
            // Resets to the idle state: the next play asks the server for a stream again.
            mediaPlayer.release();
            mediaPlayer=null;
            Toast.makeText(HomeActivity.this, "Error playing episode. Please try again.", Toast.LENGTH_SHORT).show();
            progressBarBottomSheet.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
            imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
            imgBottomPlay.setVisibility(View.VISIBLE);
            AudioService.playIconVisible(instance);
        }
    }

    /**
     * Asks the server for the episode's streaming URL and hands it to playAudio. The user must be
     * logged in; spinners are shown until playback is ready or a failure branch restores the
     * controls.
     */
    public void requestAndPlayEpisode(String episodeId, int mPosition) {
        String firebaseUid = prefManager.getFirebaseUid();
        if (firebaseUid == null || firebaseUid.isEmpty()) {
            Toast.makeText(this, "User not logged in.", Toast.LENGTH_SHORT).show();
            return;
        }



        progressBarBottomSheet.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        imgPlayPauseBottomSheet.setVisibility(View.GONE);
        imgBottomPlay.setVisibility(View.GONE);
        AudioService.progressVisible(instance);

        // Sends both the episode id and the Firebase UID; the server decides whether this user may
        // play the episode.
        retrofitInstance.getRetrofitAPI().playEpisode(episodeId, firebaseUid).enqueue(new Callback<SimpleResponse<StreamingUrlResponse>>() {
            @Override
            public void onResponse(Call<SimpleResponse<StreamingUrlResponse>> call, Response<SimpleResponse<StreamingUrlResponse>> data) {
                if(data.isSuccessful()&&data.body()!=null)
                {
                    SimpleResponse<StreamingUrlResponse> streamingUrlResponse=data.body();
                    // Success needs a true status, a data object and a non-null URL; anything else
                    // is treated as a refusal.
                    if(streamingUrlResponse.isStatus()&&(streamingUrlResponse.getData()!=null&&streamingUrlResponse.getData().getStreamingUrl()!=null))
                    {
                        String url=streamingUrlResponse.getData().getStreamingUrl();

                        // Saves the URL, the episode and its index, and resets the saved position
                        // to 0 because a new episode starts from the beginning.
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("audioUrl",url);
                        editor.putString("lastPlayed",episodeId);
                        editor.putInt("currentEpisodesPosition",mPosition);
                        editor.putInt("audioPosition",0);
                        editor.apply();

                        seekBarBottomSheet.setProgress(0);
                        playAudio(url,0);
                    }
                    else
                    {
                        // Falls back to a generic message when the server sends none, then opens
                        // PremiumActivity for every such refusal.
                        String errorMessage = (streamingUrlResponse.getMessage() != null) ? streamingUrlResponse.getMessage() : "Error playing episode.";
                        Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        handlePremiumRequired();

                        progressBarBottomSheet.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.GONE);
                        imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                        imgBottomPlay.setVisibility(View.VISIBLE);
                        AudioService.playIconVisible(instance);
                    }
                }
                else
                {
                    // A 403 is treated as a premium lock: PremiumActivity opens and the bar is
                    // torn down like the close button, clearing SelectedBookID as well.
                    if (data.code() == 403) { // Permission denied: premium required
                        handlePremiumRequired();
                        Toast.makeText(HomeActivity.this, "Premium Required. Please subscribe.", Toast.LENGTH_LONG).show();

                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("isAudioPlay","false");
                        editor.putString("SelectedBookID", "");
                        editor.putInt("audioPosition",0);
                        editor.apply();

                        if(mediaPlayer!=null)
                        {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer=null;
                        }
                        includeSheet.setVisibility(View.GONE);
                        Intent serviceIntent = new Intent(getApplicationContext(), AudioService.class);
                        stopService(serviceIntent);
                    }
                    else
                    {
                        // Other HTTP errors only restore the controls, so the user can try again.
                        Log.e("HomeActivity", "API call failed for playEpisode: " + data.message());
                        Toast.makeText(HomeActivity.this, "Error playing episode. Please try again.", Toast.LENGTH_SHORT).show();

                        progressBarBottomSheet.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.GONE);
                        imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                        imgBottomPlay.setVisibility(View.VISIBLE);
                        AudioService.playIconVisible(instance);
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse<StreamingUrlResponse>> call, Throwable t) {
                Log.e("HomeActivity", "Network error requesting playEpisode: " + t.getLocalizedMessage());
                Toast.makeText(HomeActivity.this, "Network error. Cannot play episode.", Toast.LENGTH_SHORT).show();

                progressBarBottomSheet.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
                imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                imgBottomPlay.setVisibility(View.VISIBLE);
                AudioService.playIconVisible(instance);
            }
        });
    }

    /**
     * Opens PremiumActivity on top of this one; it is called both for a 403 and for a refusal
     * inside a successful reply.
     */
    public void handlePremiumRequired() {

        Log.d("HomeActivity", "handlePremiumRequired called. Attempting to start PremiumActivity.");
        Intent intent = new Intent(HomeActivity.this, PremiumActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles the current player and updates the sheet, bar and notification icons. Requires
     * mediaPlayer to be non-null; bottomPlayMethod checks this before calling.
     */
    public void playAndPauseAudio()
    {
      if(mediaPlayer.isPlaying())
      {
          mediaPlayer.pause();
          imgPlayPauseBottomSheet.setImageResource(R.drawable.playbt);
          imgBottomPlay.setImageResource(R.drawable.bt_play_icon);
          AudioService.updatePlayIcon(instance);
      }
      else
      {
          mediaPlayer.start();
          imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
          imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);
          AudioService.updatePauseIcon(instance);
          // The loop stops itself when playback is paused, so resuming must post it again.
          updateAudioPosition();
      }
    }

    /**
     * Posts the position tick. One runnable is created lazily and reused; it reposts itself every
     * seekUpdateSpeed ms while the player is playing and stops once it is not.
     */
    private void updateAudioPosition() {
        if (updatePositionRunnable == null) {
            updatePositionRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        SharedPreferences.Editor editor=preferences.edit();
                        // Saves the position on every tick, so a restored session can read the
                        // latest "audioPosition".
                        editor.putInt("audioPosition",mediaPlayer.getCurrentPosition());
                        editor.apply();
                        handler.postDelayed(this, seekUpdateSpeed);

                        seekBarBottomSheet.setProgress(mediaPlayer.getCurrentPosition());
                        String formattedPlayed = formatDuration(mediaPlayer.getCurrentPosition());
                        tvProgressBottomSheet.setText(formattedPlayed);
                    }
                }
            };
        }
        handler.post(updatePositionRunnable);
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives "02:05" and 3725000 ms gives "62:05".
     */
    private String formatDuration(int duration) {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60
        );
    }

    /**
     * For a player that is already prepared: resets the duration label, hides the spinners, shows
     * pause icons and resumes if paused. mediaPlayer must be non-null.
     */
    public void updateSeekPosition() {
        seekBarBottomSheet.setMax(mediaPlayer.getDuration());
        String formattedTotalDuration = formatDuration(mediaPlayer.getDuration());
        tvTotalDurationBottomSheet.setText(formattedTotalDuration);

        // Hide spinner
        progressBarBottomSheet.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
        imgBottomPlay.setVisibility(View.VISIBLE);
        imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
        imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);
        AudioService.updatePauseIcon(instance);
        AudioService.playIconVisible(instance);

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        updateAudioPosition();
    }

    /**
     * Jumps back 10 s: at 30000 ms, 20000 is saved and sought. Spinners show until the seek
     * completes, and then playback resumes.
     */
    public void prev10Second() {
        if (mediaPlayer != null) {
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("audioPosition",mediaPlayer.getCurrentPosition()-10000);
            editor.apply();
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
            progressBarBottomSheet.setVisibility(View.VISIBLE);
            AudioService.progressVisible(instance);
            progressBar2.setVisibility(View.VISIBLE);
            imgPlayPauseBottomSheet.setVisibility(View.GONE);
            imgBottomPlay.setVisibility(View.GONE);
            // Set a listener for when seek is complete
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Seek completed, start playing
                    mp.start();

                    // Update UI
                    imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
                    imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);
                    AudioService.updatePauseIcon(instance);
                    // Hide spinner
                    progressBarBottomSheet.setVisibility(View.GONE);
                    progressBar2.setVisibility(View.GONE);
                    imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                    imgBottomPlay.setVisibility(View.VISIBLE);
                    AudioService.playIconVisible(instance);
                    updateAudioPosition();
                }
            });
        }
    }

    /**
     * Jumps forward 10 s: at 30000 ms, 40000 is saved and sought. The spinner is not shown first;
     * the listener still hides it and restores the controls.
     */
    public void next10Second() {
        if (mediaPlayer != null) {
            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("audioPosition",mediaPlayer.getCurrentPosition()+10000);
            editor.apply();
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                    imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
                    imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);
                    AudioService.updatePauseIcon(instance);
                    // Hide spinner
                    progressBarBottomSheet.setVisibility(View.GONE);
                    progressBar2.setVisibility(View.GONE);
                    imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                    imgBottomPlay.setVisibility(View.VISIBLE);
                    AudioService.playIconVisible(instance);
                    updateAudioPosition();
                }
            });
        }
    }

    /**
     * Seeks to where the user left the seek bar; because the bar's max is the duration in ms, its
     * progress is a position in ms.
     */
    public void updateSeekNewPosition() {
       int seekPosition = seekBarBottomSheet.getProgress();

        if (mediaPlayer != null) {

            progressBarBottomSheet.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            AudioService.progressVisible(instance);
            imgPlayPauseBottomSheet.setVisibility(View.GONE);
            imgBottomPlay.setVisibility(View.GONE);
            // Use seekTo to jump to the specified position
            mediaPlayer.seekTo(seekPosition);

            SharedPreferences.Editor editor=preferences.edit();
            editor.putInt("audioPosition",seekPosition);
            editor.apply();

            // Use an OnSeekCompleteListener to ensure the seek is completed before playing
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Seek completed, start playing
                    mp.start();
                    updateAudioPosition();
                    // Update UI
                    imgPlayPauseBottomSheet.setImageResource(R.drawable.pause_bt);
                    imgBottomPlay.setImageResource(R.drawable.bt_pause_icon);
                    AudioService.updatePauseIcon(instance);
                    // Hide spinner
                    progressBarBottomSheet.setVisibility(View.GONE);
                    progressBar2.setVisibility(View.GONE);
                    imgPlayPauseBottomSheet.setVisibility(View.VISIBLE);
                    imgBottomPlay.setVisibility(View.VISIBLE);
                    AudioService.playIconVisible(instance);
                    updateAudioPosition();
                }
            });
        }
    }

   /**
    * removeCallbacksAndMessages(null) drops every pending post on the handler, which ends the
    * position loop; the player is paused, not released.
    */
   public void removeCallBackAndPausePlayer()
    {
        if(handler!=null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        if(mediaPlayer!=null)
        {
            mediaPlayer.pause();
        }
    }

    /**
     * Lets another screen switch the bar to a new episode list and index. The list is stored by
     * reference, the index is saved to preferences, and the bar becomes visible.
     */
    public void updateTotalEpisode(List<EpisodeForUser> episodes, int position)
    {
        receivedList=episodes;
        currentEpisodePosition=position;
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("currentEpisodesPosition",currentEpisodePosition);
        editor.apply();
        tvSheetChapterName.setText(episodes.get(currentEpisodePosition).getEpisodeName());
        // Index 0 of a 5-episode list shows "1/5".
        tvSheetTotalEpisode.setText(currentEpisodePosition+1+"/"+episodes.size());

        // Retrieve and set the logo
        String selectedBookImage = preferences.getString("SelectedBookImage", "");
        Glide.with(instance)
                .load(IMAGE_URL + selectedBookImage)
                .into(imgSheetLogo);

        includeSheet.setVisibility(View.VISIBLE);
    }

    /**
     * Steps back one episode and starts it. At index 0 nothing changes apart from the toast;
     * otherwise at index 4 of 12 it moves to 3 and shows "4/12".
     */
    public void playPreviousEpisode(List<EpisodeForUser> episodes) {

        if (currentEpisodePosition == 0) {
            Toast.makeText(instance,"Already Playing First Episode",Toast.LENGTH_SHORT).show();
        } else {
            // Move to the previous episode
            currentEpisodePosition = currentEpisodePosition - 1;

            String selectedBookImage = preferences.getString("SelectedBookImage", "");
            // Both sheet images come from the same book image; the back one is blurred with
            // BlurTransformation(25, 3).
            Glide.with(instance)
                    .load(IMAGE_URL + selectedBookImage)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(imgBackLogoBottomSheet);

            Glide.with(instance)
                    .load(IMAGE_URL + selectedBookImage)
                    .into(imgLogoBottomSheet);

            String selectedBookTitle = preferences.getString("SelectedBookTitle", "");
            tvBookNameBottomSheet.setText(selectedBookTitle);
            tvEpisodeNameBottomSheet.setText(episodes.get(currentEpisodePosition).getEpisodeName());

            tvSheetChapterName.setText(episodes.get(currentEpisodePosition).getEpisodeName());
            tvSheetTotalEpisode.setText(currentEpisodePosition+1+"/"+episodes.size());

            // The old episode is paused and its loop stopped before the new stream is requested;
            // playAudio releases that player later.
            removeCallBackAndPausePlayer();
            requestAndPlayEpisode(episodes.get(currentEpisodePosition).getId(), currentEpisodePosition);
        }
    }


    /**
     * Steps forward one episode and starts it. At the last index only a toast is shown; at index 4
     * of 12 it moves to 5 and shows "6/12".
     */
    public void playNextEpisode(List<EpisodeForUser> episodes) {
        if (currentEpisodePosition == episodes.size()-1) {
            Toast.makeText(instance,"Already Playing Last Episode",Toast.LENGTH_SHORT).show();
        } else {
            // Move to the next episode
            currentEpisodePosition = currentEpisodePosition + 1;

            String selectedBookImage = preferences.getString("SelectedBookImage", "");
            Glide.with(instance)
                    .load(IMAGE_URL + selectedBookImage)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(imgBackLogoBottomSheet);

            Glide.with(instance)
                    .load(IMAGE_URL + selectedBookImage)
                    .into(imgLogoBottomSheet);

            String selectedBookTitle = preferences.getString("SelectedBookTitle", "");
            tvBookNameBottomSheet.setText(selectedBookTitle);
            tvEpisodeNameBottomSheet.setText(episodes.get(currentEpisodePosition).getEpisodeName());

            tvSheetChapterName.setText(episodes.get(currentEpisodePosition).getEpisodeName());
            tvSheetTotalEpisode.setText(currentEpisodePosition+1+"/"+episodes.size());

            removeCallBackAndPausePlayer();
            requestAndPlayEpisode(episodes.get(currentEpisodePosition).getId(), currentEpisodePosition);
        }
    }

    /**
     * Pauses but keeps the player, so a later start resumes from the same spot; the position loop
     * ends on its next tick because isPlaying is then false.
     */
    public void pausePlayerNotFree()
    {
        if(mediaPlayer!=null)
        {
            mediaPlayer.pause();
            imgPlayPauseBottomSheet.setImageResource(R.drawable.playbt);
            imgBottomPlay.setImageResource(R.drawable.bt_play_icon);
            AudioService.updatePlayIcon(instance);
        }
    }

    /**
     * Scans the running services for AudioService by class name. On recent Android versions
     * getRunningServices lists only the caller's own services, which is enough here.
     */
    private boolean isServiceNotRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (AudioService.class.getName().equals(service.service.getClassName())) {
                    return false; // Service is running
                }
            }
        }
        return true; // Service is NOT running
    }

    /**
     * Releases without calling stop; afterwards a play starts a new stream request because
     * mediaPlayer is null.
     */
    public void stopMedia()
    {
        if(mediaPlayer!=null)
        {
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Shows the loading state on the bar and in the notification, for use while another component
     * prepares playback.
     */
    public void showProgress()
    {
        progressBar2.setVisibility(View.VISIBLE);
        imgBottomPlay.setVisibility(View.GONE);
        AudioService.progressVisible(instance);
    }

    /**
     * A new intent whose "action" extra is "act" opens the full-screen player; a new sheet is made
     * only if none exists or the current one is not visible, so sheets do not stack.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent); // Update the activity's intent
        String action = intent.getStringExtra("action");
        if (action != null) {

            if ("act".equals(action)) {

                if (bottomSheet == null) {

                    bottomSheet = new FullscreenBottomSheet(receivedList,currentEpisodePosition,HomeActivity.this);
                    bottomSheet.show(
                            getSupportFragmentManager(), "FullscreenBottomSheet"
                    );

                } else if (!bottomSheet.isVisible()) {

                    bottomSheet = new FullscreenBottomSheet(receivedList,currentEpisodePosition,HomeActivity.this);
                    bottomSheet.show(
                            getSupportFragmentManager(), "FullscreenBottomSheet"
                    );
                }
            }
        }
    }

    /**
     * Back only closes a visible sheet; super is not called, so the activity stays open otherwise.
     */
    @Override
    public void onBackPressed() {
        // Check if the bottomSheet instance exists and is currently visible
        if (bottomSheet != null && bottomSheet.isVisible()) {
            // If the sheet is open, close it
            bottomSheet.dismiss();
        }
    }

    /**
     * Returns whatever fragment is currently in fragmentContainer, or null if none is attached.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.fragmentContainer);
    }
    /**
     * Cycles the speed 1x to 1.5x to 2x and back to 1x. The tick interval shrinks so each tick
     * covers about one second of audio: at 1.5x, 667 ms of real time is about 1000 ms of playback.
     */
    public void updateAudioSpeed()
    {
        // Exact float comparison works because audioSpeedFloat is only ever set to these three
        // literals.
        if(audioSpeedFloat==1.0f)
        {
            audioSpeedFloat=1.5f;
            tvAudioSpeed.setText("Speed (1.5x)");
            seekUpdateSpeed=667;
        }
        else if(audioSpeedFloat==1.5f)
        {
            audioSpeedFloat=2.0f;
            tvAudioSpeed.setText("Speed (2x)");
            seekUpdateSpeed=500;
        }
        else if(audioSpeedFloat==2.0f)
        {
            audioSpeedFloat=1.0f;
            tvAudioSpeed.setText("Speed (1x)");
            seekUpdateSpeed=1000;
        }

        // With no prepared player the new speed waits until playAudio builds the next controller.
        if(controller!=null)
        {
            controller.setPlaybackSpeed(audioSpeedFloat);
        }
    }

    /**
     * Loads the payment values from the app config into the static fields and PrefManager;
     * checkForUpdate repeats the same request and also compares versions.
     */
    private void getAppConfig() {
        retrofitInstance.getRetrofitAPI().getAppConfig().enqueue(new Callback<AppConfigModelClass>() {
            @Override
            public void onResponse(Call<AppConfigModelClass> call, Response<AppConfigModelClass> response) {
               if(response.isSuccessful())
               {
                   if(response.body()!=null)
                   {
                      if(response.body().getData()!=null)
                      {
                          String upi_method=response.body().getData().getPaymentMethod();
                          paymentMethods = upi_method;
                          prefManager.setString("pp_upi_method",upi_method);

                          upi_id=response.body().getData().getUpiId();
                      }
                      else
                      {
                          Log.e("HomeActivity", "getAppConfig: Data is null in response body.");
                      }
                   }
               }
               else
               {
                   Log.e("HomeActivity", "getAppConfig: API call not successful: " + response.message());
               }
            }

            @Override
            public void onFailure(Call<AppConfigModelClass> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Runs after onCreate as well as on every return to the screen, so on first launch the
     * episode, user and cancel requests are issued again here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Guard prefManager access in onResume with null check
        if (prefManager == null) {
            prefManager = new PrefManager(this); // Re-initialize if null
        }
        String firebaseUid = prefManager.getFirebaseUid();

        if (firebaseUid == null || firebaseUid.isEmpty()) {
            Log.e("HomeActivity", "User is not logged in. Redirecting to LoginActivity.");
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            // Clear activity stack so LoginActivity is the only one
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish(); // Finish current HomeActivity
            return; // Stop further execution in onResume
        }
        else
        {
            // Load initial fragment
            loadFragment(new HomeFragment()); // Default fragment
            // Ensure the Home item in the bottom navigation is selected
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);

            String selectedBookId = preferences.getString("SelectedBookID", "");
            // Re-read because the full player or another screen may have changed the saved episode
            // since onCreate.
            currentEpisodePosition = preferences.getInt("currentEpisodesPosition", 0);
            if (!selectedBookId.isEmpty()) {
                getEpisodes(selectedBookId);
            }
            else
            {
                // No selected book means the bar stays hidden, for example after the close button
                // or disableBottom.
                includeSheet.setVisibility(View.GONE);
            }

            getUserDetail();
            cancelPremiumByUser();
        }
    }

    /**
     * Public version of the close button's teardown: releases the player, clears the play flag and
     * SelectedBookID, hides the bar and stops the audio service.
     */
    public void disableBottom()
    {
        if(mediaPlayer!=null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("isAudioPlay","false");
        editor.putString("SelectedBookID", "");
        editor.apply();
        includeSheet.setVisibility(View.GONE);
        Intent serviceIntent = new Intent(getApplicationContext(), AudioService.class);
        stopService(serviceIntent);
    }

    private void setProfileDataToNA() {
        // Only logs; no UI is changed here
        Log.e("HomeActivity", "User details not available, setting profile data to N/A.");
    }

    /**
     * Receives the sheet's views so the playback methods here can update them. It must run before
     * requestAndPlayEpisode, playAudio or the seek methods touch those views; the references are
     * kept after the sheet is dismissed.
     */
    public void initBottomSheetViews(
            ImageView imgPlayPauseBottomSheet,
            ProgressBar progressBarBottomSheet,
            SeekBar seekBarBottomSheet,
            TextView tvProgressBottomSheet,
            TextView tvTotalDurationBottomSheet,
            TextView tvBookNameBottomSheet,
            TextView tvEpisodeNameBottomSheet,
            ImageView imgLogoBottomSheet,
            ImageView imgBackLogoBottomSheet,
            TextView tvAudioSpeed
    ) {
        this.imgPlayPauseBottomSheet = imgPlayPauseBottomSheet;
        this.progressBarBottomSheet = progressBarBottomSheet;
        this.seekBarBottomSheet = seekBarBottomSheet;
        this.tvProgressBottomSheet = tvProgressBottomSheet;
        this.tvTotalDurationBottomSheet = tvTotalDurationBottomSheet;

        this.imgLogoBottomSheet = imgLogoBottomSheet;
        this.imgBackLogoBottomSheet = imgBackLogoBottomSheet;
        this.tvBookNameBottomSheet = tvBookNameBottomSheet;
        this.tvEpisodeNameBottomSheet = tvEpisodeNameBottomSheet;
        this.tvAudioSpeed = tvAudioSpeed;
    }
}
