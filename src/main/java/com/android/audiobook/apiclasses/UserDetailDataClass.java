/*
 * Holds a full user record: identity and contact fields, content settings, plan type and dates,
 * activation state, creation time and a refresh token. Every field is public and also has a getter
 * and setter, so code may read or change it either way. The only constructor needs all fourteen
 * values at once. Plan dates are kept as plain strings and are not parsed or checked here.
 */
package com.android.audiobook.apiclasses;

public class UserDetailDataClass {
    public String id;

    public String name;

    public String email;

    public String phoneNumber;

    public String gender;

    public boolean isAdultContentEnabled;

    public String accessPasscode;

    public boolean isPremium;

    /**
     * Stored exactly as given, with no range check in this class.
     */
    public int planType;

    public String planExpiryDate;

    public String planStartDate;

    public boolean isAccountActivated;

    public long accountCreatedAt;

    public String refreshToken;

    /**
     * Arguments are positional and several share a type, so their order matters. planExpiryDate
     * comes before planStartDate and both are Strings, so swapping them compiles and stores each
     * date in the wrong field. The same holds for the three booleans isAdultContentEnabled,
     * isPremium and isAccountActivated.
     */
    public UserDetailDataClass(String id, String name, String email, String phoneNumber, String gender, boolean isAdultContentEnabled, String accessPasscode, boolean isPremium, int planType, String planExpiryDate,String planStartDate, boolean isAccountActivated, long accountCreatedAt, String refreshToken) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.gender = gender;
        this.isAdultContentEnabled = isAdultContentEnabled;
        this.accessPasscode = accessPasscode;
        this.isPremium = isPremium;
        this.planType = planType;
        this.planExpiryDate = planExpiryDate;
        this.planStartDate = planStartDate;
        this.isAccountActivated = isAccountActivated;
        this.accountCreatedAt = accountCreatedAt;
        this.refreshToken = refreshToken;
    }

    public String getAccessPasscode() {
        return accessPasscode;
    }

    public long getAccountCreatedAt() {
        return accountCreatedAt;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPlanExpiryDate() {
        return planExpiryDate;
    }

    public String getPlanStartDate() {
        return planStartDate;
    }

    public int getPlanType() {
        return planType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Boolean getters reuse the field's own name, so isAccountActivated() returns the public field
     * of the same name.
     */
    public boolean isAccountActivated() {
        return isAccountActivated;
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
     * Setter names drop the "is" prefix while the fields keep it; for example, setAccountActivated
     * writes isAccountActivated.
     */
    public void setAccountActivated(boolean accountActivated) {
        isAccountActivated = accountActivated;
    }

    public void setAccountCreatedAt(long accountCreatedAt) {
        this.accountCreatedAt = accountCreatedAt;
    }

    public void setAdultContentEnabled(boolean adultContentEnabled) {
        isAdultContentEnabled = adultContentEnabled;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPlanExpiryDate(String planExpiryDate) {
        this.planExpiryDate = planExpiryDate;
    }

    public void setPlanStartDate(String planStartDate) {
        this.planStartDate = planStartDate;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
