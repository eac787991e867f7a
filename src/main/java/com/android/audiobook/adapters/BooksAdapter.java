/*
 * Binds a list of book models into rows inflated from books_items, and loads each cover with Glide
 * from RetrofitInstance.IMAGE_URL followed by the book's image name. The adapter keeps the
 * caller's list as given, so the caller must call a notify method after changing it. Its static
 * openBookDetails is the shared tap action, which HomeBannerAdapter and HomeCategoryAdapter's
 * section cards also call.
 */
package com.android.audiobook.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.android.audiobook.screens.BookDetailsActivity;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One row per book: cover, title and author. A tap opens the book's details.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.BookViewHolder> {

    /**
     * The list is the caller's own list; getItemCount and onBindViewHolder read it directly, so
     * its size and order are the rows shown.
     */
    List<HomeBooksModelClass> booksList;
    /**
     * Used both by Glide and to start the details screen, so it must be able to start activities.
     */
    Context context;

    public BooksAdapter(List<HomeBooksModelClass> booksList, Context context) {
        this.booksList = booksList;
        this.context = context;
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.books_items, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        HomeBooksModelClass book = booksList.get(position);
        holder.tvTitle.setText(book.getTitle());
        holder.tvAuthor.setText(book.getAuthor());
        // The full address is IMAGE_URL with the image name appended; an image of "cover.jpg"
        // loads IMAGE_URL + "cover.jpg".
        Glide.with(context).load(RetrofitInstance.IMAGE_URL + book.getImage()).into(holder.imgCover);
        // The lambda captures this position's book, and a new listener is set on every bind, so a
        // recycled row never opens the book it showed before.
        holder.itemView.setOnClickListener(v -> openBookDetails(context, book));
    }

    @Override
    public int getItemCount() {
        return booksList.size();
    }

    /**
     * BookDetailsActivity reads the book from the Parcelable "item" extra.
     */
    static void openBookDetails(Context context, HomeBooksModelClass book) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("item", book);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; starting from a
        // non-Activity context without that flag fails on recent Android versions.
        context.startActivity(intent);
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCover;
        TextView tvTitle, tvAuthor;

        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids come from books_items; an id missing from that layout leaves the field
            // null, and binding then throws a NullPointerException.
            imgCover = itemView.findViewById(R.id.imageView5);
            tvTitle = itemView.findViewById(R.id.textView10);
            tvAuthor = itemView.findViewById(R.id.textView11);
        }
    }
}
