/*
 * Draws one dot per entry in the book list, each inflated from homebanner_indicator_layout. The
 * dot at selectedPosition is coloured orange and every other dot customGrey. The caller moves the
 * highlight with setSelectedPosition. The dots only count the books and never read their data.
 */
package com.android.audiobook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.apiclasses.HomeBooksModelClass;

import java.util.List;

/**
 * One dot per banner; the dot of the banner in view is highlighted.
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.DotViewHolder> {

    /**
     * Only the size of this list is used, as the dot count.
     */
    List<HomeBooksModelClass> booksList;
    Context context;
    /**
     * Starts at 0, so the first dot is lit before any call. A value outside 0 to size-1 lights no
     * dot.
     */
    private int selectedPosition = 0;

    public IndicatorAdapter(List<HomeBooksModelClass> booksList, Context context) {
        this.booksList = booksList;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // This rebinds every dot, because both the old and the new selected dot must change
        // colour.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homebanner_indicator_layout, parent, false);
        return new DotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DotViewHolder holder, int position) {
        // Every bind sets the colour in both cases, so a recycled dot never keeps an old
        // highlight.
        holder.cardIndicator.setCardBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.orange : R.color.customGrey));
    }

    @Override
    public int getItemCount() {
        return booksList.size();
    }

    static class DotViewHolder extends RecyclerView.ViewHolder {
        CardView cardIndicator;

        public DotViewHolder(@NonNull View itemView) {
            super(itemView);
            cardIndicator = itemView.findViewById(R.id.cardIndicator);
        }
    }
}
