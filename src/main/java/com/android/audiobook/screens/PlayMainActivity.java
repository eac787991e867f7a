/*
 * Sets up the audio player screen for one episode chosen from a list passed in the launching
 * intent. onCreate keeps the screen on and lets the window show over the lock screen, takes the
 * episode list and current index from the extras, and binds the player views. The selected book's
 * image name and title come from the "AudioPref" preferences file that LoginActivity also writes.
 * The image is loaded twice from RetrofitInstance.IMAGE_URL, once blurred as the background and
 * once plain as the logo.
 */
package com.android.audiobook.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.EpisodesModelClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PlayMainActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    TextView tvCurrentPosition,tvTotalDuration,tvTitle,tvChapterName;
    String audioUrl="";
    ArrayList<EpisodesModelClass> receivedList;
    ProgressBar progressBar;
    Runnable updatePositionRunnable;
    EpisodesModelClass episode;
    ImageView imgPrev10Second,imgNext10Second,imgPrevAudio,imgNextAudio,imgPlayPauseBt,imgBG,imgLogo;
    String AUDIO_PREF="AudioPref";
    SharedPreferences preferences;
    Handler handler=new Handler();
    String mainImage,lstPlayed="",chapterName;
    /**
     * Public static flag visible to other classes; it starts false.
     */
    public static boolean isActive=false;
    int currentItem=0;
    String IMAGE_URL=RetrofitInstance.IMAGE_URL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, shows the window over the lock screen and turns the screen on when
        // this activity appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_play_main);

        Intent intent = getIntent();
        // ArrayList get karein
        receivedList = intent.getParcelableArrayListExtra("itemList");
        // Defaults to 0 when the extra is absent; it indexes receivedList directly, so the caller
        // must pass the list and an index inside its bounds.
        currentItem = getIntent().getIntExtra("currentIndex",0);
        episode = receivedList.get(currentItem);
        imgPlayPauseBt=findViewById(R.id.imageView26);
        progressBar=findViewById(R.id.progressBar);

        // The play/pause button and the progress bar both start hidden.
        imgPlayPauseBt.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        seekBar=findViewById(R.id.seekBar);
        tvTotalDuration=findViewById(R.id.textView38);
        tvCurrentPosition=findViewById(R.id.textView37);
        imgPrev10Second=findViewById(R.id.imageView25);
        imgNext10Second=findViewById(R.id.imageView24j);
        imgPrevAudio=findViewById(R.id.imageView24);
        imgNextAudio=findViewById(R.id.imageView25j);
        imgBG=findViewById(R.id.imageView20);
        imgLogo=findViewById(R.id.imageView22);
        tvTitle=findViewById(R.id.textView35);
        tvChapterName=findViewById(R.id.textView36);
        preferences=getSharedPreferences(AUDIO_PREF,MODE_PRIVATE);
        // With the empty default, both image loads request IMAGE_URL alone.
        mainImage=preferences.getString("SelectedBookImage","");

        // The background uses a BlurTransformation with radius 25 and sampling 3; the logo below
        // loads the same image without blur.
        Glide.with(PlayMainActivity.this).load(IMAGE_URL+mainImage)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(imgBG);
        Glide.with(PlayMainActivity.this).load(IMAGE_URL+mainImage).into(imgLogo);
        // The title also comes from preferences, with "" as the fallback.
        tvTitle.setText(preferences.getString("SelectedBookTitle",""));



    }


}
