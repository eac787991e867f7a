/*
 * Builds the home screen from network lists: a horizontal banner of books with a row of indicators
 * beneath it, and a vertical list of categories that is also given the home books. onCreateView
 * wires the views and adapters, then starts the slider request and the category request. The
 * home-books request is sent only from the category callback, so the category adapter is created
 * once both lists are in. Both book requests drop books flagged adult unless the stored
 * adultContent preference holds a value other than "false". Each list is cleared before its
 * request and filled in place, with shimmer placeholders shown while loading.
 */
package com.android.audiobook.fragments;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.adapters.HomeBannerAdapter;
import com.android.audiobook.adapters.HomeCategoryAdapter;
import com.android.audiobook.adapters.IndicatorAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.apiclasses.HomeCategoryClass;
import com.android.audiobook.customclasses.SnapHelperOneByOne;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    ShimmerRecyclerViewX rvBanner,rvCenter;
    RecyclerView rvIndicator;
    LinearLayoutManager layoutManager,layoutManagerCenter,layoutManagerIndicator;
    HomeBannerAdapter homeBannerAdapter;
    IndicatorAdapter indicatorAdapter;
    HomeCategoryAdapter homeCategoryAdapter;
    RetrofitInstance retrofitInstance;
    /**
     * Shared by the banner and indicator adapters, so one fill followed by two
     * notifyDataSetChanged calls keeps the carousel and its indicators in step.
     */
    List<HomeBooksModelClass> booksList = new ArrayList<>();
    /**
     * Categories and home books are kept in separate lists and both handed to HomeCategoryAdapter,
     * which is only built after the books arrive.
     */
    List<HomeCategoryClass> homeCategoryList = new ArrayList<>();
    List<HomeBooksModelClass> homeBooksList = new ArrayList<>();
    SharedPreferences preferences;
    /**
     * Same preference file name that PremiumFragment opens, so both screens read one store.
     */
    String AUDIO_PREF = "AudioPref";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        preferences = requireActivity().getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        rvBanner = view.findViewById(R.id.recyclerviewBanner);
        rvIndicator = view.findViewById(R.id.recyclerviewIndicator);
        rvCenter = view.findViewById(R.id.rvCenterCate);
        retrofitInstance = new RetrofitInstance(requireContext());

        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        layoutManagerIndicator = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        rvBanner.setLayoutManager(layoutManager);
        rvIndicator.setLayoutManager(layoutManagerIndicator);
        SnapHelperOneByOne snapHelper = new SnapHelperOneByOne();
        snapHelper.attachToRecyclerView(rvBanner);
        // Both adapters receive the same list object, which starts empty here and is filled later
        // by getSliders.
        homeBannerAdapter = new HomeBannerAdapter(booksList,getActivity());
        rvBanner.setAdapter(homeBannerAdapter);
        indicatorAdapter = new IndicatorAdapter(booksList,getActivity());
        rvIndicator.setAdapter(indicatorAdapter);
        rvBanner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once scrolling has stopped, so the indicator moves once per swipe
                // rather than at each position passed on the way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Get LayoutManager
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Check for the first completely visible item
                        int position = layoutManager.findFirstCompletelyVisibleItemPosition();

                        // Only act when a view holder exists at that position
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolder != null) {
                            Log.d("RecyclerView", "Visible item position: " + position);
                            indicatorAdapter.setSelectedPosition(position);
                        }
                    }
                }
            }
        });

        // The two requests fill separate lists and update separate views, so the order in which
        // their responses arrive does not matter.
        getSliders();
        getCenterItem();
        return view;
    }

    private void getCenterItem() {
        rvCenter.showShimmerAdapter();
        // The list fields outlive the view, so clearing keeps a recreated view from showing the
        // categories twice.
        homeCategoryList.clear();
        retrofitInstance.getRetrofitAPI().getCenterItem().enqueue(new Callback<List<HomeCategoryClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<HomeCategoryClass>> call, @NonNull Response<List<HomeCategoryClass>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){
                        homeCategoryList.addAll(response.body());
                    }

                    // Runs on any successful response, even with a null body, so the book request
                    // still goes out with an empty category list. On failure it never runs, and
                    // the shimmer is hidden.
                    getHomeBooks();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<HomeCategoryClass>> call, @NonNull Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvCenter.hideShimmerAdapter();
            }
        });
    }

    private void getHomeBooks() {

        // Read when the request is sent and captured by the callback. Only the exact string
        // "false", which is also the default when the key is absent, turns filtering on. Any other
        // value lets adult books through.
        String isAdultContent = preferences.getString("adultContent", "false");

        homeBooksList.clear();
        retrofitInstance.getRetrofitAPI().getHomeBooks().enqueue(new Callback<List<HomeBooksModelClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<HomeBooksModelClass>> call, @NonNull Response<List<HomeBooksModelClass>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){

                        // Example: a body of five books with two flagged adult leaves three books
                        // in homeBooksList.
                        if (isAdultContent.equals("false")){
                            for (HomeBooksModelClass book : response.body()){
                                if (!book.isAdult()) homeBooksList.add(book);
                            }
                        }else {
                            homeBooksList.addAll(response.body());
                        }

                    }

                    // A new layout manager and adapter are made on each success because the
                    // category adapter takes both lists in its constructor.
                    layoutManagerCenter  = new LinearLayoutManager(getActivity());
                    rvCenter.setLayoutManager(layoutManagerCenter);
                    homeCategoryAdapter = new HomeCategoryAdapter(homeCategoryList, getActivity(), homeBooksList);
                    rvCenter.setAdapter(homeCategoryAdapter);
                    homeCategoryAdapter.notifyDataSetChanged();
                    // The shimmer is hidden here on success, and on a failed request below.
                    rvCenter.hideShimmerAdapter();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<HomeBooksModelClass>> call, @NonNull Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvCenter.hideShimmerAdapter();
            }
        });
    }

    private void getSliders() {

        // Same adult filter rule as getHomeBooks, read once per request.
        String isAdultContent = preferences.getString("adultContent", "false");

        rvBanner.showShimmerAdapter();
        booksList.clear();
        retrofitInstance.getRetrofitAPI().getSliders().enqueue(new Callback<List<HomeBooksModelClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<HomeBooksModelClass>> call, @NonNull Response<List<HomeBooksModelClass>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){

                        if (isAdultContent.equals("false")){
                            for (HomeBooksModelClass book : response.body()){
                                if (!book.isAdult()) booksList.add(book);
                            }
                        }else {
                            booksList.addAll(response.body());
                        }
                    }

                    // If nothing is left after filtering, the adapters are not notified and the
                    // banner shimmer stays visible. The first indicator is marked selected before
                    // the redraw, so the indicators open on position zero.
                    if (!booksList.isEmpty()){
                        indicatorAdapter.setSelectedPosition(0); // Default selected
                        homeBannerAdapter.notifyDataSetChanged();
                        indicatorAdapter.notifyDataSetChanged();
                        rvBanner.hideShimmerAdapter();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<HomeBooksModelClass>> call, @NonNull Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvBanner.hideShimmerAdapter();
            }
        });
    }
}
