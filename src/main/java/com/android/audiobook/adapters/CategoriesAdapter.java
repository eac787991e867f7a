/*
 * Shows categories in rows inflated from categories_item, each with a title and an image that
 * Glide loads from IMAGE_URL plus the category's image name. A tap starts BooksListActivity with
 * the whole category as the Parcelable "item" extra and "CAT" as the "path" extra. Together these
 * two extras tell that screen which category's books to fetch. Like the other adapters, it holds
 * the caller's list as given and shows its size as the row count.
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
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.screens.BooksListActivity;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The category grid. A tap lists the category's books: the "CAT" path of BooksListActivity.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    /**
     * The rows follow this list's order, and its size is the item count.
     */
    List<CategoriesModelClass> categoriesList;
    Context context;

    public CategoriesAdapter(List<CategoriesModelClass> categoriesList, Context context) {
        this.categoriesList = categoriesList;
        this.context = context;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoriesModelClass category = categoriesList.get(position);
        holder.tvTitle.setText(category.getTitle());
        Glide.with(context).load(RetrofitInstance.IMAGE_URL + category.getImage()).into(holder.imgCategory);
        // A fresh listener is set on each bind and captures this position's category, so a
        // recycled row always opens the category it now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, BooksListActivity.class);
            // The category travels whole, as id, title, image and creation time, in the order
            // CategoriesModelClass.writeToParcel writes them.
            intent.putExtra("item", category);
            // The "CAT" marker is what sets a real category tap apart from HomeCategoryAdapter's
            // "See all", which sends no "path" at all.
            intent.putExtra("path", "CAT");
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView tvTitle;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imageView4);
            tvTitle = itemView.findViewById(R.id.textView9);
        }
    }
}
