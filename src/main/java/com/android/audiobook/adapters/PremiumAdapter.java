/*
 * Shows premium plans in a RecyclerView, one premium_item row per plan, and tracks the single row
 * the user tapped. onBindViewHolder fills each row from its PlansModelClass, works out a discount
 * percentage, and picks the highlighted or plain background by comparing the row's position with
 * selectedPosition. A tap stores the new position, redraws every row so the old highlight goes
 * away, then hands the tapped plan to the PremiumPackSelectionListener.
 */
package com.android.audiobook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.interfaces.PremiumPackSelectionListener;

import java.util.List;

/**
 * Lists premium plans and highlights at most one; selectedPosition of NO_POSITION means none
 * is highlighted.
 */
public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.PlanViewHolder> {

    /**
     * Held by reference, not copied, so changes made to it elsewhere appear only after a notify
     * call.
     */
    List<PlansModelClass> plansList;
    Context context;
    /**
     * Adapter position of the highlighted plan, or NO_POSITION before any tap. Nothing here resets
     * it when the list changes.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * May be null; the click handler checks it before each call.
     */
    private PremiumPackSelectionListener listener;


    public PremiumAdapter(List<PlansModelClass> dataList, Context context, PremiumPackSelectionListener listener) {
        this.plansList = dataList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_item, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
        PlansModelClass plan = plansList.get(position);

        holder.tvPlanName.setText(plan.getPlanName());
        holder.tvBenifit1.setText(plan.getBenifit1());
        holder.tvBenifit2.setText(plan.getBenifit2());
        holder.tvBenifit3.setText(plan.getBenifit3());
        holder.tvBenifit4.setText(plan.getBenifit4());
        // The duration gets a fixed suffix, e.g. 30 becomes "30 Days".
        holder.tvDuration.setText(plan.getDuration() + " Days");
        holder.tvOriginalPrice.setText("₹ " + plan.getDiscountedPrice());
        holder.tvPrice.setText("₹ " + plan.getPrice());

        double originalPrice = plan.getPrice();
        double discountedPrice = plan.getDiscountedPrice();
        // Both prices are held as double, so the share is cut to an integer only at the end, e.g.
        // price 300 and discountedPrice 200 give 100/300*100 = 33.33, shown as "33% OFF". A
        // discountedPrice above price gives a negative figure; a price of 0 divides by zero, where
        // 0/0 is NaN and casts to 0, and a positive discountedPrice over 0 gives -Infinity, which
        // casts to Integer.MIN_VALUE.
        int percentageOff = (int) (((originalPrice - discountedPrice) / originalPrice) * 100);

        holder.tvPercentage.setText(percentageOff + "% OFF");

        // Set background with selection state
        if (selectedPosition == holder.getAbsoluteAdapterPosition()) {
            // Every bind sets one of the two backgrounds, so a recycled row never keeps an earlier
            // highlight.
            holder.consMain.setBackgroundResource(R.drawable.premium_item_bg2);
        } else {
            holder.consMain.setBackgroundResource(R.drawable.premium_item_bg);
        }

        // Set click listener
        holder.consMain.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time; if the holder
            // is no longer bound it reads NO_POSITION and no row ends up highlighted.
            selectedPosition = holder.getAbsoluteAdapterPosition();
            // redraw all items so only the new selection is highlighted
            notifyDataSetChanged();

            if (listener != null) {
                // plan is the object captured when this row was last bound.
                listener.onPackSelected(plan);
            }
        });
    }


    @Override
    public int getItemCount() {
        return plansList.size();
    }

    // ViewHolder class
    static class PlanViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPic;
        TextView tvPlanName, tvBenifit1, tvBenifit2, tvBenifit3, tvBenifit4, tvDuration, tvOriginalPrice, tvPrice, tvPercentage;
        ConstraintLayout consMain;
        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPlanName = itemView.findViewById(R.id.textView14);
            tvBenifit1 = itemView.findViewById(R.id.textView17);
            tvBenifit2 = itemView.findViewById(R.id.textView18);
            tvBenifit3 = itemView.findViewById(R.id.textView19);
            tvBenifit4 = itemView.findViewById(R.id.textView20);
            tvDuration = itemView.findViewById(R.id.textView21);
            tvOriginalPrice = itemView.findViewById(R.id.textView22);
            tvPrice = itemView.findViewById(R.id.textView25);
            tvPercentage = itemView.findViewById(R.id.textView26);
            consMain = itemView.findViewById(R.id.consMain);

        }
    }
}
