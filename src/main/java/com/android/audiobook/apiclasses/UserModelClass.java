/*
 * Models a user as Gson reads it from JSON, mapping eight keys to private fields, with "_id" going
 * to id. Each field has a plain getter and setter. Keys missing from the JSON leave the strings
 * null and both flags false.
 */
package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

public class UserModelClass {

    /**
     * Because the JSON key begins with an underscore, only the annotation links it to id; the
     * field can be renamed safely, but changing the annotation breaks the mapping.
     */
    @SerializedName("_id")
    private String id; // Matches JSON "_id"

    @SerializedName("email")
    private String email; // Matches JSON "email"

    @SerializedName("firebaseUid")
    private String firebaseUid; // Matches JSON "firebaseUid"

    @SerializedName("name")
    private String name; // Matches JSON "name"

    @SerializedName("isAdultContentEnabled")
    private boolean isAdultContentEnabled; // Matches JSON "isAdultContentEnabled"

    @SerializedName("accessPasscode")
    private String accessPasscode; // Matches JSON "accessPasscode"

    @SerializedName("isPremium")
    private boolean isPremium; // Matches JSON "isPremium"

    /**
     * Kept as the raw string from the JSON and not parsed into a date here.
     */
    @SerializedName("planExpiryDate")
    private String planExpiryDate; // Matches JSON "planExpiryDate"


    public String getAccessPasscode() {
        return accessPasscode;
    }

    public String getEmail() {
        return email;
    }

    public String getFirebaseUid() {
        return firebaseUid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlanExpiryDate() {
        return planExpiryDate;
    }

    public boolean isAdultContentEnabled() {
        return isAdultContentEnabled;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setAccessPasscode(String accessPasscode) {
        this.accessPasscode = accessPasscode;
    }

    /**
     * The setter drops the "is" prefix and writes isAdultContentEnabled; Gson fills the field
     * directly rather than through this method.
     */
    public void setAdultContentEnabled(boolean adultContentEnabled) {
        isAdultContentEnabled = adultContentEnabled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanExpiryDate(String planExpiryDate) {
        this.planExpiryDate = planExpiryDate;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

}
