/*
 * Lists the books of one category or home section, taken from the parcelable "item" extra, in a
 * shimmer-loading RecyclerView. The "path" extra picks one of two requests; both clear booksList,
 * show the shimmer and filter out adult books unless the AudioPref file allows them. On a
 * successful response they refresh the adapter and toggle a no-items message. booksList is the
 * same list object the adapter was given, so it is filled in place and followed by
 * notifyDataSetChanged.
 */
package com.android.audiobook.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.BooksAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.notification.PrefManager;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BooksListActivity extends AppCompatActivity {
    ShimmerRecyclerViewX rvBooks;
    /**
     * Start empty, so a missing extra leaves an empty title and sends an empty id to the request.
     */
    String title = "", categoryId = "";
    TextView tvTitle, tvNotItem;
    ImageView imgBack;
    LinearLayoutManager layoutManager;
    BooksAdapter adapter;
    List<HomeBooksModelClass> booksList = new ArrayList<>();
    RetrofitInstance retrofitInstance;
    CategoriesModelClass category;

    SharedPreferences preferences;
    PrefManager prefManager;
    String AUDIO_PREF = "AudioPref";
    String mPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_list);
        category = getIntent().getParcelableExtra("item");
        if (category != null) {
            title = category.getTitle();
            categoryId = category.getId();
        }

        tvNotItem = findViewById(R.id.textView48);
        // Hidden until a successful response shows the list is empty.
        tvNotItem.setVisibility(View.GONE);

        preferences = getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        prefManager = new PrefManager(this);

        mPath = getIntent().getStringExtra("path");

        rvBooks = findViewById(R.id.rvBooks);
        tvTitle = findViewById(R.id.textView16);
        imgBack = findViewById(R.id.imageView11);
        tvTitle.setText(title);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BooksListActivity.this.finish();
            }
        });

        retrofitInstance = new RetrofitInstance(getApplicationContext());

        layoutManager = new LinearLayoutManager(this);
        rvBooks.setLayoutManager(layoutManager);
        // The adapter holds booksList itself, which is why the callbacks mutate it rather than
        // replace it.
        adapter = new BooksAdapter(booksList, this);
        rvBooks.setAdapter(adapter);
        // Only the exact value "CAT" selects the category request. Null or any other value uses
        // the home-section request. Both send categoryId.
        if(mPath!=null && mPath.equals("CAT"))
            getBooks();
        else
            getBooksHomeID();
    }

    private void getBooksHomeID(){
        // Read once before the request, so a change made while it is in flight has no effect on
        // this load. Only the exact string "false" filters; a missing key defaults to "false", and
        // any other value shows every book.
        String isAdultContent = preferences.getString("adultContent", "false");
        rvBooks.showShimmerAdapter();
        booksList.clear();
        // This endpoint returns a bare list, not a SimpleResponse wrapper.
        retrofitInstance.getRetrofitAPI().getBooksByHomeId(categoryId)
                .enqueue(new Callback<List<HomeBooksModelClass>>() {
                    @Override
                    public void onResponse(Call<List<HomeBooksModelClass>> call, Response<List<HomeBooksModelClass>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (isAdultContent.equals("false")) {
                                    for (HomeBooksModelClass book : response.body()) {
                                        if (!book.isAdult()) {
                                            booksList.add(book);
                                        }
                                    }
                                } else {
                                    booksList.addAll(response.body());
                                }
                            }
                            // A successful response with a null body, or with only adult books
                            // under filtering, ends here with the no-items text shown.
                            if (booksList.isEmpty()) {
                                tvNotItem.setVisibility(View.VISIBLE);
                            } else {
                                tvNotItem.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            rvBooks.hideShimmerAdapter();
                        } else {
                            // On an HTTP error only the shimmer is hidden; the adapter is not
                            // notified and the no-items text stays hidden, leaving the list area
                            // blank.
                            rvBooks.hideShimmerAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<HomeBooksModelClass>> call, Throwable t) {
                        Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                        rvBooks.hideShimmerAdapter();
                    }
                });
    }

    /**
     * Same flow as getBooksHomeID, but the category endpoint wraps the list in a SimpleResponse
     * and only its data is used; the wrapper's status flag is not checked here.
     */
    private void getBooks() {
        String isAdultContent = preferences.getString("adultContent", "false");

        rvBooks.showShimmerAdapter();
        booksList.clear();

        retrofitInstance.getRetrofitAPI().getBooksByCategoryId(categoryId)
                .enqueue(new Callback<SimpleResponse<List<HomeBooksModelClass>>>() {
                    @Override
                    public void onResponse(Call<SimpleResponse<List<HomeBooksModelClass>>> call,
                                           Response<SimpleResponse<List<HomeBooksModelClass>>> response) {
                        if (response.isSuccessful()) {
                            SimpleResponse<List<HomeBooksModelClass>> simpleResponse = response.body();

                            // A null body or null data is logged and falls through to the
                            // empty-list check, so the no-items text appears.
                            if (simpleResponse != null && simpleResponse.getData() != null) {
                                if (isAdultContent.equals("false")) {
                                    // With filtering, three returned books of which one is adult
                                    // leave two in the list.
                                    for (HomeBooksModelClass book : simpleResponse.getData()) {
                                        if (!book.isAdult()) {
                                            booksList.add(book);
                                        }
                                    }
                                } else {
                                    booksList.addAll(simpleResponse.getData());
                                }
                            } else {
                                Log.e("BooksListActivity", "Response unsuccessful or data null: " + (simpleResponse != null ? simpleResponse.getMessage() : "null body"));
                            }
                            if (booksList.isEmpty()) {
                                tvNotItem.setVisibility(View.VISIBLE); // Show 'no items' text
                            } else {
                                tvNotItem.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            rvBooks.hideShimmerAdapter();
                        } else {
                            // As in the home request, an HTTP error neither notifies the adapter
                            // nor shows the no-items text.
                            Log.e("BooksListActivity", "API call not successful: " + response.message());
                            rvBooks.hideShimmerAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse<List<HomeBooksModelClass>>> call, Throwable t) {
                        // Network or parsing failures take this path and likewise only end the
                        // shimmer.
                        Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                        rvBooks.hideShimmerAdapter();
                    }
                });
    }

}
