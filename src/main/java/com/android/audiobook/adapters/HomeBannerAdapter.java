/*
 * Binds the slider books to full-width banners inflated from home_banner_layout, each with its
 * title and an image that Glide loads from IMAGE_URL plus the book's image name. A tap goes
 * through BooksAdapter.openBookDetails, so banners and book rows open details in the same way. The
 * caller's list sets the banner count; an IndicatorAdapter built on the same list shows one dot
 * per banner.
 */
package com.android.audiobook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The home carousel: one full-width banner per slider book. A tap opens the book's details.
 */
public class HomeBannerAdapter extends RecyclerView.Adapter<HomeBannerAdapter.BannerViewHolder> {

    /**
     * The caller's list as given; it is not copied, so changes to it show only after a notify
     * call.
     */
    List<HomeBooksModelClass> booksList;
    Context context;

    public HomeBannerAdapter(List<HomeBooksModelClass> booksList, Context context) {
        this.booksList = booksList;
        this.context = context;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_banner_layout, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        HomeBooksModelClass book = booksList.get(position);
        holder.tvTitle.setText(book.getTitle());
        // Glide is tied to context's lifecycle, and each load into a recycled ImageView replaces
        // that view's earlier request.
        Glide.with(context).load(RetrofitInstance.IMAGE_URL + book.getImage()).into(holder.imgBanner);
        // A new listener is set on each bind and captures this position's book, so a recycled
        // banner opens the book it now shows.
        holder.itemView.setOnClickListener(v -> BooksAdapter.openBookDetails(context, book));
    }

    @Override
    public int getItemCount() {
        return booksList.size();
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBanner;
        TextView tvTitle;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids come from home_banner_layout.
            imgBanner = itemView.findViewById(R.id.imageView2);
            tvTitle = itemView.findViewById(R.id.textView5);
        }
    }
}
