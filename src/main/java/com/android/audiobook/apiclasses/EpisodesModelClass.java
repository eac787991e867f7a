/*
 * Holds one episode's id, name, URL, book id, free flag and creation time, and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * six fields in one fixed order, and CREATOR is what Android calls to rebuild the object from a
 * Parcel.
 */
package com.android.audiobook.apiclasses;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodesModelClass implements Parcelable {
    private String id;
    private String episodeName;
    private String episodeUrl;
    private String bookId;
    private boolean isFree;
    private long episodeCreatedAt;

    public EpisodesModelClass(String id, String episodeName, String episodeUrl, String bookId, boolean isFree, long episodeCreatedAt) {
        this.id = id;
        this.episodeName = episodeName;
        this.episodeUrl = episodeUrl;
        this.bookId = bookId;
        this.isFree = isFree;
        this.episodeCreatedAt = episodeCreatedAt;
    }

    // ---------- Parcelable ----------
    protected EpisodesModelClass(Parcel in) {
        id = in.readString();
        episodeName = in.readString();
        episodeUrl = in.readString();
        bookId = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isFree = in.readByte() != 0;
        episodeCreatedAt = in.readLong();
    }

    public static final Creator<EpisodesModelClass> CREATOR = new Creator<EpisodesModelClass>() {
        @Override
        public EpisodesModelClass createFromParcel(Parcel in) {
            return new EpisodesModelClass(in);
        }

        @Override
        public EpisodesModelClass[] newArray(int size) {
            // Returns an array of nulls of the given size for Android to fill.
            return new EpisodesModelClass[size];
        }
    };

    /**
     * 0 declares that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(episodeName);
        dest.writeString(episodeUrl);
        dest.writeString(bookId);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeLong(episodeCreatedAt);
    }

    public String getBookId() {
        return bookId;
    }

    public long getEpisodeCreatedAt() {
        return episodeCreatedAt;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getEpisodeUrl() {
        return episodeUrl;
    }

    public String getId() {
        return id;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setEpisodeCreatedAt(long episodeCreatedAt) {
        this.episodeCreatedAt = episodeCreatedAt;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public void setEpisodeUrl(String episodeUrl) {
        this.episodeUrl = episodeUrl;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(String id) {
        this.id = id;
    }
}
