/*
 * Wraps the single "streamingUrl" value that Gson reads from JSON; it stays null when that key is
 * absent.
 */
package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

public class StreamingUrlResponse {
    public String getStreamingUrl() {
        return streamingUrl;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    @SerializedName("streamingUrl")
    private String streamingUrl;
}
