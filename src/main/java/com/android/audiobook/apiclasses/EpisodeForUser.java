/*
 * Gson model for one episode in the user episode lists: an id, a name and a free flag, each read
 * from the JSON key named in its @SerializedName.
 */
package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

public class EpisodeForUser {

    @SerializedName("id")
    private String id;

    @SerializedName("episodeName")
    private String episodeName;

    /**
     * If the key is missing from the JSON, it stays false.
     */
    @SerializedName("isFree")
    private boolean isFree;

    public String getId() {
        return id;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(String id) {
        this.id = id;
    }
}
