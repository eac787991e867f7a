/*
 * Shows one book, passed in as a parcelable "item" extra, with a blurred and a plain cover, its
 * title and description, and a two-tab pager for episodes and the about text. onCreate starts an
 * asynchronous episode request, and its callback later fills episodeList, which the play button
 * reads; until then play only shows a toast. Play resumes at the episode saved under "lastPlayed"
 * in the AudioPref file and opens the player sheet when that episode is free or the user is
 * premium, otherwise it routes to the premium flow.
 */
package com.android.audiobook.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.audiobook.R;
import com.android.audiobook.adapters.ViewPagerAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.customclasses.FullscreenBottomSheet;
import com.android.audiobook.customclasses.HeightWrappingViewPager;
import com.android.audiobook.notification.PrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookDetailsActivity extends AppCompatActivity {
    ImageView imgBlurry, imgMain, imgBack;
    TextView tvTitle, tvSubtitle;
    ConstraintLayout consPlayBt;
    TabLayout tabLayout;
    HeightWrappingViewPager viewPager;
    ViewPagerAdapter adapter;
    List<String> fragmentData = new ArrayList<>();
    String title, bookId, mAbout;
    String IMAGE_URL = RetrofitInstance.IMAGE_URL;
    String image;
    FullscreenBottomSheet bottomSheet;
    List<EpisodeForUser> episodeList = new ArrayList<>();
    RetrofitInstance retrofitInstance;
    HomeBooksModelClass book;
    /**
     * Static, so it is shared by every instance and readable from other classes without a
     * reference; true only between onStart and onStop.
     */
    public static boolean isActivityVisible = false;

    SharedPreferences preferences;
    PrefManager prefManager;
    /**
     * A second preferences file, separate from PrefManager's status_app; lastPlayed and premium
     * are read from here.
     */
    String AUDIO_PREF = "AudioPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        book = getIntent().getParcelableExtra("item");
        if (book != null) {
            title = book.getTitle();
            bookId = book.getId();
            mAbout = book.getAboutBook();
            image = book.getImage();
            // The first pager entry packs id, image and title into one string split by the literal
            // DELLMITTER; for example id 7, image a.jpg and title Dune give
            // 7DELLMITTERa.jpgDELLMITTERDune. The second entry is the about text, in the same
            // order as the tabs added below.
            fragmentData.add(bookId + "DELLMITTER" + image + "DELLMITTER" + title);
            fragmentData.add(mAbout);
        }
        preferences = getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        prefManager = new PrefManager(this);
        retrofitInstance = new RetrofitInstance(getApplicationContext());
        // The request runs asynchronously, so its result reaches episodeList after onCreate has
        // returned, not here.
        getEpisodes();
        imgBlurry = findViewById(R.id.imageView15);
        imgMain = findViewById(R.id.imageView17);
        tvTitle = findViewById(R.id.textView31);
        tvTitle.setText(book.getTitle());
        tvSubtitle = findViewById(R.id.textView32);
        tvSubtitle.setText(book.getDescription());
        consPlayBt = findViewById(R.id.consPlayBT);
        RequestOptions requestOptionNormal = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.logo);

        Glide.with(this)
                .load(IMAGE_URL + image)
                .apply(requestOptionNormal.clone().apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))))
                .into(imgBlurry);

        Glide.with(this)
                .load(IMAGE_URL + image)
                .apply(requestOptionNormal)
                .into(imgMain);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        tabLayout.addTab(tabLayout.newTab().setText("EPISODES"));
        tabLayout.addTab(tabLayout.newTab().setText("ABOUT BOOK"));

        adapter = new ViewPagerAdapter(this, fragmentData);
        viewPager.setAdapter(adapter);
        // Swipes update the selected tab here, and the tab listener below moves the pager on taps,
        // keeping both in step in either direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        consPlayBt = findViewById(R.id.consPlayBT);
        consPlayBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (episodeList.isEmpty()) {
                    Toast.makeText(BookDetailsActivity.this, "Episodes not loaded yet.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Defaults to the first episode when nothing was saved or the saved id is not in
                // this book's list.
                int positionToPlay = 0;
                String lastPlayedId = preferences.getString("lastPlayed", "");

                if (!lastPlayedId.isEmpty()) {
                    // Linear search by id; for ids [a, b, c] and lastPlayed b, positionToPlay
                    // becomes 1.
                    for (int i = 0; i < episodeList.size(); i++) {
                        if (episodeList.get(i).getId().equals(lastPlayedId)) {
                            positionToPlay = i;
                            break;
                        }
                    }
                }
                // Premium is a string compared to exactly "true"; any other stored value, or none,
                // counts as not premium.
                if (episodeList.get(positionToPlay).isFree() || preferences.getString("premium", "false").equals("true")) {
                    showNewBottomSheetAndPlay(episodeList, positionToPlay);
                }else{
                    // When HomeActivity has a live instance it handles the premium prompt;
                    // otherwise PremiumActivity is opened directly.
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.handlePremiumRequired();
                        Toast.makeText(BookDetailsActivity.this, "Premium Required. Please subscribe.", Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent1 = new Intent(BookDetailsActivity.this, PremiumActivity.class);
                        startActivity(intent1);
                        Toast.makeText(BookDetailsActivity.this, "Premium Required. Please subscribe.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        imgBack = findViewById(R.id.imageView16);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Clears the list first so a repeated call does not append duplicates. Retrofit delivers these
     * callbacks on the main thread, so they can touch episodeList and show toasts.
     */
    private void getEpisodes(){
        episodeList.clear();
        retrofitInstance.getRetrofitAPI().getEpisodesForUserByBookId(book.getId())
                .enqueue(new Callback<SimpleResponse<List<EpisodeForUser>>>() {
                    @Override
                    public void onResponse(Call<SimpleResponse<List<EpisodeForUser>>> call, Response<SimpleResponse<List<EpisodeForUser>>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SimpleResponse<List<EpisodeForUser>> simpleResponse = response.body();

                            // Episodes are kept only when the HTTP call succeeded, the body
                            // exists, its status flag is true and data is non-null; each failure
                            // path leaves the list empty.
                            if (simpleResponse.isStatus() && simpleResponse.getData() != null) {
                                episodeList.addAll(simpleResponse.getData());
                            } else {
                                Log.e("BookDetailsActivity", "Failed to fetch episodes: " + simpleResponse.getMessage());
                                Toast.makeText(BookDetailsActivity.this, "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("BookDetailsActivity", "API call failed: " + response.message());
                            Toast.makeText(BookDetailsActivity.this, "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse<List<EpisodeForUser>>> call, Throwable t) {
                        Log.e("Error", String.valueOf(t.getLocalizedMessage()));
                        Toast.makeText(BookDetailsActivity.this, "Network error fetching episodes.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void showNewBottomSheetAndPlay(List<EpisodeForUser> episodes, int position) {
        // HomeActivity, when present, is given the full list and start position before the sheet
        // opens.
        if (HomeActivity.instance!=null)
            HomeActivity.instance.updateTotalEpisode(episodes, position);
        // A new sheet is created on each call and stored in bottomSheet, replacing the earlier
        // reference.
        bottomSheet = new FullscreenBottomSheet(episodes, position, this);
        bottomSheet.show(getSupportFragmentManager(), "FullscreenBottomSheet");
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
    }
}
