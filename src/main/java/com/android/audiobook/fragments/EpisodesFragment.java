/*
 * Lists the episodes of one book, identified by the "key" argument, in a vertical shimmer list.
 * onCreateView splits that argument into book id, image and title, builds an EpisodesAdapter over
 * episodeList with them, then calls getEpisodes. getEpisodes shows the shimmer, clears the list
 * and fetches episodes for the book id. The callback adds the data from the SimpleResponse wrapper
 * when its status is true and data is present, refreshes the adapter and hides the shimmer, and
 * shows a toast on any error.
 */
package com.android.audiobook.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.EpisodesAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.notification.PrefManager;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpisodesFragment extends Fragment {

    ShimmerRecyclerViewX rvEpisodes;
    LinearLayoutManager layoutManager;
    RetrofitInstance retrofitInstance;
    PrefManager prefManager;
    EpisodesAdapter adapter;
    List<EpisodeForUser> episodeList = new ArrayList<>();
    String data = "";
    String bookId;
    String bookImage;
    String bookTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episodes, container, false);

        if (getArguments() != null) {
            data = getArguments().getString("key");
            if (data != null) {
                // The argument must hold three parts joined by "DELLMITTER", and fewer parts throw
                // ArrayIndexOutOfBoundsException. Example: "12DELLMITTERcover.pngDELLMITTERTitle"
                // gives id "12", image "cover.png" and title "Title". split takes a regex, but
                // this separator has no special characters.
                String[] separatedArray = data.split("DELLMITTER");
                bookId = separatedArray[0];
                bookImage = separatedArray[1];
                bookTitle = separatedArray[2];
            }
        }

        prefManager = new PrefManager(requireContext());

        retrofitInstance = new RetrofitInstance(requireContext());
        rvEpisodes = view.findViewById(R.id.rvEpisodes);
        layoutManager = new LinearLayoutManager(getActivity());
        rvEpisodes.setLayoutManager(layoutManager);
        // episodeList is passed to the adapter once; getEpisodes only changes its contents in
        // place and then calls notifyDataSetChanged rather than building a new adapter.
        adapter = new EpisodesAdapter(episodeList, getActivity(), bookImage, bookId, bookTitle);
        rvEpisodes.setAdapter(adapter);
        getEpisodes();
        return view;
    }

    private void getEpisodes() {
        rvEpisodes.showShimmerAdapter();
        episodeList.clear();

        // If no arguments were given, bookId is null when passed here.
        retrofitInstance.getRetrofitAPI().getEpisodesForUserByBookId(bookId)
                .enqueue(new Callback<SimpleResponse<List<EpisodeForUser>>>() {

                    @Override
                    public void onResponse(Call<SimpleResponse<List<EpisodeForUser>>> call,
                                           Response<SimpleResponse<List<EpisodeForUser>>> response) {

                        // Both levels are checked because an HTTP success can still carry a body
                        // whose status is false or whose data is null; either case leaves the list
                        // empty and shows a toast.
                        if (response.isSuccessful() && response.body() != null) {
                            // Get the data from the wrapper response
                            SimpleResponse<List<EpisodeForUser>> simpleResponse = response.body();

                            if (simpleResponse.isStatus() && simpleResponse.getData() != null) {
                                // Add the list of episodes from the 'data' field
                                episodeList.addAll(simpleResponse.getData());
                            } else {
                                // API returned status false or no data
                                Log.e("EpisodesFragment", "Failed to fetch episodes: " + simpleResponse.getMessage());
                                Toast.makeText(rvEpisodes.getContext(), "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Unsuccessful response or empty body
                            Log.e("EpisodesFragment", "API call failed: " + response.message());
                            Toast.makeText(rvEpisodes.getContext(), "Error fetching episodes.", Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every response outcome, so after an error the adapter is
                        // refreshed with the list that was cleared at the start of getEpisodes.
                        adapter.notifyDataSetChanged();
                        rvEpisodes.hideShimmerAdapter();
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse<List<EpisodeForUser>>> call, Throwable t) {
                        // String.valueOf keeps a null message from reaching Log.d, which throws on
                        // null text.
                        Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                        Toast.makeText(rvEpisodes.getContext(), "Network error fetching episodes.", Toast.LENGTH_SHORT).show();
                        rvEpisodes.hideShimmerAdapter();
                    }
                });
    }
}
