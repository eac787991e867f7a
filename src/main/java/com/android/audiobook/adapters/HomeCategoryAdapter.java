/*
 * Builds the home screen's vertical list of sections, with one row per home category. Each bind
 * finds the books in the shared list whose homeCategories contain the section's id, and hands them
 * to a fresh horizontal SectionBooksAdapter. The inner adapter is not static, so it uses the outer
 * context both for Glide and for opening details through BooksAdapter.openBookDetails. "See all"
 * wraps the home category in a CategoriesModelClass, so BooksListActivity receives the same
 * Parcelable type it gets from CategoriesAdapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.android.audiobook.apiclasses.HomeCategoryClass;
import com.android.audiobook.screens.BooksListActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * One home section per home category, holding the books whose homeCategories name it. "See all"
 * lists the section in BooksListActivity, which reads a CategoriesModelClass from "item" and,
 * without the "CAT" path, asks for the books of a home category.
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.SectionViewHolder> {

    /**
     * There is one section per entry, shown in this order.
     */
    List<HomeCategoryClass> homeCategoryList;
    Context context;
    /**
     * Holds every book on the home screen. Each section filters its books from this list, so a
     * book listed under two home categories appears in both sections.
     */
    List<HomeBooksModelClass> booksList;

    public HomeCategoryAdapter(List<HomeCategoryClass> homeCategoryList, Context context, List<HomeBooksModelClass> booksList) {
        this.homeCategoryList = homeCategoryList;
        this.context = context;
        this.booksList = booksList;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_center_layout, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        HomeCategoryClass homeCategory = homeCategoryList.get(position);
        holder.tvTitle.setText(homeCategory.getCategoryName());

        // The list is rebuilt on every bind, so a section reflects booksList at bind time. The
        // work per bind grows with the total number of books.
        List<HomeBooksModelClass> sectionBooks = new ArrayList<>();
        for (HomeBooksModelClass book : booksList) {
            // Books whose homeCategories is null are skipped instead of causing a
            // NullPointerException.
            if (book.getHomeCategories() != null && book.getHomeCategories().contains(homeCategory.getId())) {
                sectionBooks.add(book);
            }
        }
        // Each bind sets a new layout manager and adapter, which replace those of a recycled row.
        // A section therefore never shows another section's books, but its horizontal scroll
        // position starts over.
        holder.rvBooks.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.rvBooks.setAdapter(new SectionBooksAdapter(sectionBooks));

        // The listener captures this bind's home category, so a recycled row opens the section it
        // now shows.
        holder.tvSeeAll.setOnClickListener(v -> {
            Intent intent = new Intent(context, BooksListActivity.class);
            // The id, name and creation time come from the home category, and the image is passed
            // as an empty string.
            intent.putExtra("item", new CategoriesModelClass(homeCategory.getId(), homeCategory.getCategoryName(), "", homeCategory.getCreatedTime()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return homeCategoryList.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSeeAll;
        RecyclerView rvBooks;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.textView6);
            tvSeeAll = itemView.findViewById(R.id.textView7);
            // These ids come from home_center_layout.
            rvBooks = itemView.findViewById(R.id.rvForYou_Home);
        }
    }

    /**
     * The books of one section, as cover cards; a tap opens the book's details.
     */
    class SectionBooksAdapter extends RecyclerView.Adapter<SectionBooksAdapter.BookCardViewHolder> {
        /**
         * Built by onBindViewHolder for one section only, and never changed afterwards.
         */
        final List<HomeBooksModelClass> sectionBooks;

        SectionBooksAdapter(List<HomeBooksModelClass> sectionBooks) {
            this.sectionBooks = sectionBooks;
        }

        @NonNull
        @Override
        public BookCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_center_items, parent, false);
            return new BookCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BookCardViewHolder holder, int position) {
            HomeBooksModelClass book = sectionBooks.get(position);
            holder.tvTitle.setText(book.getTitle());
            // Uses the outer adapter's context, which this non-static inner class can reach.
            Glide.with(context).load(RetrofitInstance.IMAGE_URL + book.getImage()).into(holder.imgCover);
            // Reuses BooksAdapter's tap action, so a section card opens details exactly as a book
            // row does.
            holder.itemView.setOnClickListener(v -> BooksAdapter.openBookDetails(context, book));
        }

        @Override
        public int getItemCount() {
            return sectionBooks.size();
        }

        class BookCardViewHolder extends RecyclerView.ViewHolder {
            ImageView imgCover;
            TextView tvTitle;

            BookCardViewHolder(@NonNull View itemView) {
                super(itemView);
                // These ids come from home_center_items.
                imgCover = itemView.findViewById(R.id.imageView3);
                tvTitle = itemView.findViewById(R.id.textView8);
            }
        }
    }
}
