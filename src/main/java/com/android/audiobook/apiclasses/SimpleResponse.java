package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

/**
 * The server's usual wrapper: {"status": bool, "message": string, "data": T}. A missing key leaves
 * status false and message and data null.
 */
public class SimpleResponse<T> {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
