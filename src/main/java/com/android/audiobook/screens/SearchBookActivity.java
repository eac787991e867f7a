/*
 * Runs a book search for the text passed in by the previous screen and lists the results, hiding
 * books flagged as adult unless the stored preference allows them. onCreate binds booksList to the
 * adapter and calls getSearchBook right away. That method first checks for a stored Firebase UID
 * and sends the user to login if there is none. On a successful response it refills the shared
 * list, turns the empty-result text on or off, and hides the shimmer placeholders.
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.BooksAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.notification.PrefManager;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchBookActivity extends AppCompatActivity {
    RetrofitInstance retrofitInstance;
    BooksAdapter adapter;
    /**
     * The adapter holds this same list object, so the search results are cleared and added in
     * place and never replace the list itself.
     */
    List<HomeBooksModelClass> booksList = new ArrayList<>();
    ShimmerRecyclerViewX rvBooks;
    LinearLayoutManager layoutManager;
    ImageView imgBack;
    /**
     * Shown only when a successful search leaves no books after the adult filter.
     */
    TextView tvNotItem;

    SharedPreferences preferences;
    String AUDIO_PREF = "AudioPref";
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        tvNotItem = findViewById(R.id.textView48);
        // Hidden at the start so the empty-result text does not appear while the search is
        // loading.
        tvNotItem.setVisibility(View.GONE);
        preferences = getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        prefManager = new PrefManager(this);
        // Null if the extra was not set; the value goes to the search request unchanged.
        String searchText = getIntent().getStringExtra("searchText");
        retrofitInstance = new RetrofitInstance(getApplicationContext());
        rvBooks = findViewById(R.id.rvBooks);
        imgBack = findViewById(R.id.imageView11);
        layoutManager = new LinearLayoutManager(this);
        rvBooks.setLayoutManager(layoutManager);
        adapter = new BooksAdapter(booksList, this);
        rvBooks.setAdapter(adapter);
        // If the login check inside fails, the activity finishes during onCreate, and the back
        // listener set below is simply never used.
        getSearchBook(searchText);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getSearchBook(String searchText) {
        // The Firebase UID that login stores is checked before any request. If it is null or
        // empty, the screen opens login and finishes, and no search is sent.
        String firebaseUid = prefManager.getFirebaseUid();
        if (firebaseUid == null || firebaseUid.isEmpty()) {
            // Handle case where the user is not logged in
            Log.e("SearchBookActivity", "Firebase UID is missing. Redirecting to login.");
            Toast.makeText(this, "Authentication error. Please log in again.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return; // Stop execution if not logged in
        }
        // Read once per search. Only the exact string "false" filters out adult books, and a
        // missing key also falls back to "false", so adult books are hidden by default.
        String isAdultContent = preferences.getString("adultContent", "false");
        rvBooks.showShimmerAdapter();
        // Cleared before the request so new results replace the previous ones rather than adding
        // to them.
        booksList.clear();
        retrofitInstance.getRetrofitAPI().getSearchBook(searchText).enqueue(new Callback<List<HomeBooksModelClass>>() {
            @Override
            public void onResponse(Call<List<HomeBooksModelClass>> call, Response<List<HomeBooksModelClass>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // For example, a body of three books with one flagged as adult adds two
                        // books when the setting is "false", and all three otherwise.
                        if (isAdultContent.equals("false"))
                            for (HomeBooksModelClass book : response.body()) {
                                if (!book.isAdult())
                                    booksList.add(book);
                            }
                        else
                            booksList.addAll(response.body());
                        // Checked after filtering, so a search that returns only adult books shows
                        // the empty-result text.
                        if (booksList.isEmpty()) {
                            tvNotItem.setVisibility(View.VISIBLE);
                        } else tvNotItem.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // A successful, non-null body hides the shimmer; an error status or a
                        // failed request hides it with a message.
                        rvBooks.hideShimmerAdapter();
                    }
                } else {
                    Log.e("SearchBookActivity", "API call not successful: " + response.message());
                    rvBooks.hideShimmerAdapter();
                    Toast.makeText(SearchBookActivity.this, "Error searching books.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<HomeBooksModelClass>> call, Throwable t) {
                // String.valueOf logs the text "null" when the throwable has no message.
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvBooks.hideShimmerAdapter();
                Toast.makeText(SearchBookActivity.this, "Network error searching books.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
