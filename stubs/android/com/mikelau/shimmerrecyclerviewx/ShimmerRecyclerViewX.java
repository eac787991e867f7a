package com.mikelau.shimmerrecyclerviewx;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ShimmerRecyclerViewX library, which no registry here serves: a RecyclerView
 * that shows plain placeholder rows while loading (showShimmerAdapter) and its own adapter again
 * afterwards (hideShimmerAdapter). An adapter set while loading waits until then.
 */
public class ShimmerRecyclerViewX extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 4;
    private Adapter<?> actualAdapter;
    private boolean shimmering;

    public ShimmerRecyclerViewX(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
        shimmering = true;
        super.setAdapter(new PlaceholderAdapter());
    }

    public void hideShimmerAdapter() {
        shimmering = false;
        super.setAdapter(actualAdapter);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        actualAdapter = adapter;
        if (!shimmering) {
            super.setAdapter(adapter);
        }
    }

    private static class PlaceholderAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Placeholder rows are plain coloured views with no shimmer animation, unlike the
            // library, whose loading rows animate a shimmer.
            View row = new View(parent.getContext());
            int height = (int) (80 * parent.getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.setMargins(8, 8, 8, 8);
            row.setLayoutParams(params);
            row.setBackgroundColor(Color.parseColor("#2A3441"));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
