/*
 * Carries one book's details, its category ids, episode count, flags and creation time, and can
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order, since a Parcel is read back by position and not by name. The untyped
 * bookCreatedTime does not keep its type across a round trip: it is written with toString and read
 * back as a String.
 */
package com.android.audiobook.apiclasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HomeBooksModelClass implements Parcelable {

    private String id;
    private String title;
    private String author;
    private String description;
    private String aboutBook;
    private String image;
    private String bookCategory;
    private String categoryId;
    private boolean isBookActive;
    private int totalEpisodes;
    private ArrayList<String> homeCategories;
    /**
     * Declared as Object, so it can hold any value; only writeToParcel narrows it, to its toString
     * text.
     */
    private Object bookCreatedTime;
    private boolean isAdult;

    public HomeBooksModelClass(String id, String title, String author, String description, String aboutBook, String image, String bookCategory, String categoryId, boolean isBookActive, int totalEpisodes, ArrayList<String> homeCategories, Object bookCreatedTime, boolean isAdult) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.description = description;
        this.aboutBook = aboutBook;
        this.image = image;
        this.bookCategory = bookCategory;
        this.categoryId = categoryId;
        this.isBookActive = isBookActive;
        this.totalEpisodes = totalEpisodes;
        this.homeCategories = homeCategories;
        this.bookCreatedTime = bookCreatedTime;
        this.isAdult = isAdult;
    }

    // ---------- PARCELABLE ----------
    public HomeBooksModelClass(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        description = in.readString();
        aboutBook = in.readString();
        image = in.readString();
        bookCategory = in.readString();
        categoryId = in.readString();
        // isBookActive and isAdult each travel as one byte, 1 or 0.
        isBookActive = in.readByte() != 0;
        totalEpisodes = in.readInt();
        // Pairs with writeStringList; a null list comes back as null and an empty one as an empty
        // ArrayList.
        homeCategories = in.createStringArrayList();
        // bookCreatedTime is parcelled as a String
        bookCreatedTime = in.readString();
        isAdult = in.readByte() != 0;
    }

    public static final Creator<HomeBooksModelClass> CREATOR = new Creator<HomeBooksModelClass>() {
        @Override
        public HomeBooksModelClass createFromParcel(Parcel in) {
            return new HomeBooksModelClass(in);
        }

        @Override
        public HomeBooksModelClass[] newArray(int size) {
            return new HomeBooksModelClass[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(aboutBook);
        dest.writeString(image);
        dest.writeString(bookCategory);
        dest.writeString(categoryId);
        dest.writeByte((byte) (isBookActive ? 1 : 0));
        dest.writeInt(totalEpisodes);
        dest.writeStringList(homeCategories);
        // A null time is written as a null String; otherwise toString is used, e.g. a Double 5.0
        // is written as "5.0" and read back as the String "5.0", so a cast of getBookCreatedTime
        // to a number would then throw ClassCastException.
        dest.writeString(bookCreatedTime != null ? bookCreatedTime.toString() : null);
        dest.writeByte((byte) (isAdult ? 1 : 0));
    }
    // ---------- GETTERS / SETTERS ----------
    public String getAboutBook() {
        return aboutBook;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookCategory() {
        return bookCategory;
    }

    /**
     * Returns what was stored: the value given to the constructor or setter, or a String after
     * unparcelling.
     */
    public Object getBookCreatedTime() {
        return bookCreatedTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the held list itself, so changes made through it change this book.
     */
    public ArrayList<String> getHomeCategories() {
        return homeCategories;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalEpisodes() {
        return totalEpisodes;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isBookActive() {
        return isBookActive;
    }
    public void setAboutBook(String aboutBook) {
        this.aboutBook = aboutBook;
    }
    public void setAdult(boolean adult) {
        isAdult = adult;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setBookActive(boolean bookActive) {
        isBookActive = bookActive;
    }
    public void setBookCategory(String bookCategory) {
        this.bookCategory = bookCategory;
    }
    public void setBookCreatedTime(Object bookCreatedTime) {
        this.bookCreatedTime = bookCreatedTime;
    }
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Keeps the given list by reference.
     */
    public void setHomeCategories(ArrayList<String> homeCategories) {
        this.homeCategories = homeCategories;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTotalEpisodes(int totalEpisodes) {
        this.totalEpisodes = totalEpisodes;
    }
}
