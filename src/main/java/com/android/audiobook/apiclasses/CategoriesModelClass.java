/*
 * Holds one category's id, title, image name and creation time. These values are fixed after
 * construction, because the class has no setters. The Parcel constructor and CREATOR rebuild the
 * object on the receiving screen. HomeCategoryAdapter also builds one directly, so a home category
 * can be passed in the same way.
 */
package com.android.audiobook.apiclasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book category from getcategories. Parcelable so BooksListActivity can receive it in the "item"
 * extra; the Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class CategoriesModelClass implements Parcelable {
    private String id;
    private String title;
    private String image;
    /**
     * This value is written and read as a long, so both sides of the parcel must keep that type.
     */
    private long categoryCreatedAt;

    public CategoriesModelClass(String id, String title, String image, long categoryCreatedAt) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.categoryCreatedAt = categoryCreatedAt;
    }

    /**
     * The reads must match writeToParcel in order and type. A new field has to be added at the
     * same place in both methods, or the later values shift.
     */
    protected CategoriesModelClass(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        categoryCreatedAt = in.readLong();
    }

    public static final Creator<CategoriesModelClass> CREATOR = new Creator<CategoriesModelClass>() {
        @Override
        public CategoriesModelClass createFromParcel(Parcel in) {
            return new CategoriesModelClass(in);
        }

        @Override
        public CategoriesModelClass[] newArray(int size) {
            return new CategoriesModelClass[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written and later read back as null.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeLong(categoryCreatedAt);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public long getCategoryCreatedAt() {
        return categoryCreatedAt;
    }
}
