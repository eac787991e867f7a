/*
 * Shows book categories in a two-column grid loaded from the server, plus a search box that opens
 * SearchBookActivity. onCreateView sets up the grid and starts getCategories, which shows a
 * shimmer placeholder, clears the list and enqueues the request. The callback fills
 * categoriesList, attaches a fresh CategoriesAdapter and removes the shimmer, or shows a toast on
 * an error status or a network failure. Search launches only when the typed text is non-empty
 * after trimming.
 */
package com.android.audiobook.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.CategoriesAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.screens.SearchBookActivity;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment {

    SharedPreferences preferences;
    String AUDIO_PREF = "AudioPref";
    /**
     * Filled only by the categories callback and cleared on each getCategories call; it is passed
     * to every new CategoriesAdapter.
     */
    List<CategoriesModelClass> categoriesList = new ArrayList<>();
    List<HomeBooksModelClass> booksList = new ArrayList<>();
    ShimmerRecyclerViewX rvCategories;
    LinearLayoutManager layoutManager;
    RetrofitInstance retrofitInstance;
    CategoriesAdapter categoriesAdapter;
    TextView tvItemNot;
    EditText etSearch;
    ConstraintLayout consSearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        preferences = requireActivity().getSharedPreferences(AUDIO_PREF, Context.MODE_PRIVATE);
        rvCategories = view.findViewById(R.id.recyclerviewCategories);
        retrofitInstance = new RetrofitInstance(requireContext());

        tvItemNot = view.findViewById(R.id.textView48);
        tvItemNot.setVisibility(View.GONE);
        // Two columns; GridLayoutManager extends LinearLayoutManager, so it fits the field's
        // declared type.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        rvCategories.setLayoutManager(layoutManager);
        getCategories();

        etSearch = view.findViewById(R.id.editTextText);
        consSearch = view.findViewById(R.id.constraintLayout);
        // Tapping the search container starts the search, and blank or whitespace-only text does
        // nothing. Example: "  war " is sent as "war" under the extra "searchText".
        consSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etSearch.getText().toString().trim();
                if (!text.isEmpty()) {
                    Intent intent = new Intent(requireContext(), SearchBookActivity.class);
                    intent.putExtra("searchText", text);
                    startActivity(intent);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        return view;
    }

    private void getCategories() {
        rvCategories.showShimmerAdapter();
        // Cleared before the request so a repeated call does not append a second copy of the
        // categories.
        categoriesList.clear();

        retrofitInstance.getRetrofitAPI().getCategories().enqueue(new Callback<List<CategoriesModelClass>>() {
            @Override
            public void onResponse(Call<List<CategoriesModelClass>> call, Response<List<CategoriesModelClass>> response) {
                // Only a successful response replaces the shimmer with the real adapter. A null
                // body still shows an empty grid; an error status hides it with a message.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        categoriesList.addAll(response.body());
                    }

                    // A new adapter is built on every successful response instead of reusing the
                    // categoriesAdapter field.
                    categoriesAdapter = new CategoriesAdapter(categoriesList, getActivity());
                    rvCategories.setAdapter(categoriesAdapter);
                    categoriesAdapter.notifyDataSetChanged();
                    rvCategories.hideShimmerAdapter();
                } else {
                    Log.e("CategoryFragment", "API call not successful: " + response.message());
                    rvCategories.hideShimmerAdapter();
                    // Toasts use the RecyclerView's context rather than requireContext, which
                    // throws if the fragment is detached when the callback arrives.
                    Toast.makeText(rvCategories.getContext(), "Error fetching categories.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<CategoriesModelClass>> call, Throwable t) {
                // String.valueOf turns a null message into the text "null", since Log.d throws on
                // null text.
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvCategories.hideShimmerAdapter();
                Toast.makeText(rvCategories.getContext(), "Network error fetching categories.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
