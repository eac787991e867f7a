/*
 * Holds the fields Gson fills from a login reply, matching each JSON key through @SerializedName
 * and exposing them by plain getters and setters. Keys missing from the JSON leave the strings
 * null and both flags false.
 */
package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("refreshToken")
    private String refreshToken;

    /**
     * Reads the same field that the "accessPasscode" key fills; it is declared below this getter,
     * which has no effect on the mapping.
     */
    public String getAccessPasscode() {
        return accessPasscode;
    }

    @SerializedName("accessPasscode")
    private String accessPasscode;

    /**
     * Gson writes this private field directly, so the JSON key, not the isPremium() accessor name,
     * decides what is read.
     */
    @SerializedName("isPremium")
    private boolean isPremium;
    public boolean isPremium() {
        return isPremium;
    }

    public boolean isAdultContentEnabled() {
        return isAdultContentEnabled;
    }

    @SerializedName("isAdultContentEnabled")
    private boolean isAdultContentEnabled;

    @SerializedName("email")
    private String email;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRefreshToken() {
        return refreshToken;
    }



    public void setAccessPasscode(String accessPasscode) {
        this.accessPasscode = accessPasscode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The setter name drops the "is" prefix while the field keeps it; Gson does not call setters,
     * it sets the field itself.
     */
    public void setAdultContentEnabled(boolean adultContentEnabled) {
        isAdultContentEnabled = adultContentEnabled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

}
