/*
 * Lists one book's episodes in rows inflated from episode_item, and shows the free label only on
 * free episodes. A tap looks the episode up by the holder's current position. It then either
 * stores the book in the "AudioPref" preferences and hands the whole list and the index to the
 * hosting BookDetailsActivity to play, or routes the user to premium. The premium check reads the
 * "premium" preference as the text "true"; any other value, or a missing key, counts as not
 * premium. The context must be a BookDetailsActivity, because the play path casts it.
 */
package com.android.audiobook.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.apiclasses.EpisodeForUser;
import com.android.audiobook.screens.BookDetailsActivity;
import com.android.audiobook.screens.HomeActivity;
import com.android.audiobook.screens.PremiumActivity;

import java.util.List;

/**
 * The episodes of one book; free ones are marked. A tap plays the episode when it is free or the
 * user is premium, and otherwise asks for premium, as BookDetailsActivity's play button does.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {

    List<EpisodeForUser> episodeList;
    Context context;
    /**
     * These book values are kept only so a tap can store them as the selected book; the rows
     * themselves never show them.
     */
    String bookImage, bookId, bookTitle;
    /**
     * This is the same "AudioPref" file that ProfileFragment uses. It is read again on each tap,
     * so a change to "premium" applies without rebuilding the adapter.
     */
    SharedPreferences preferences;

    public EpisodesAdapter(List<EpisodeForUser> episodeList, Context context, String bookImage, String bookId, String bookTitle) {
        this.episodeList = episodeList;
        this.context = context;
        this.bookImage = bookImage;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        preferences = context.getSharedPreferences("AudioPref", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        EpisodeForUser episode = episodeList.get(position);
        holder.tvName.setText(episode.getEpisodeName());
        // GONE rather than INVISIBLE, so the row gives up the label's space. Both branches set the
        // visibility, so a recycled row never keeps a label from a former episode.
        holder.tvFree.setVisibility(episode.isFree() ? View.VISIBLE : View.GONE);
        // The position is read when the row is tapped, not when it is bound, so a row that moved
        // after binding still maps to the right episode.
        holder.itemView.setOnClickListener(v -> onEpisodeClicked(holder.getAbsoluteAdapterPosition()));
    }

    private void onEpisodeClicked(int position) {
        // RecyclerView reports NO_POSITION while a row is being removed or before the row is laid
        // out; a tap at such a moment does nothing.
        if (position == RecyclerView.NO_POSITION) return;
        // A free episode plays for everyone; a locked episode plays only when "premium" holds
        // exactly "true".
        if (episodeList.get(position).isFree() || preferences.getString("premium", "false").equals("true")) {
            // The sheet, the mini player and the notification show the selected book.
            preferences.edit()
                    .putString("SelectedBookID", bookId)
                    .putString("SelectedBookImage", bookImage)
                    .putString("SelectedBookTitle", bookTitle)
                    .apply();
            ((BookDetailsActivity) context).showNewBottomSheetAndPlay(episodeList, position);
        } else {
            // When HomeActivity.instance is set, it handles the premium prompt itself; when it is
            // null, PremiumActivity is started straight from this context.
            if (HomeActivity.instance != null) {
                HomeActivity.instance.handlePremiumRequired();
            } else {
                context.startActivity(new Intent(context, PremiumActivity.class));
            }
            // The toast shows in both premium branches, after the prompt has been started.
            Toast.makeText(context, "Premium Required. Please subscribe.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return episodeList.size();
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvFree;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.textView12);
            tvFree = itemView.findViewById(R.id.textView13);
        }
    }
}
