/*
 * Holds app settings as plain values: several links, a UPI id and payment method, a premium video
 * link, a numeric passcode and an app version. Every field is public and also has a getter and
 * setter, so callers may read or change it either way, and nothing here checks or defaults any
 * value.
 */
package com.android.audiobook.apiclasses;

public class AppConfigDataClass {
    /**
     * Twelve positional arguments, ten of them Strings, so swapping two String arguments still
     * compiles and stores values in the wrong fields.
     */
    public AppConfigDataClass(String id, String youtubeLink, String fbLink, String instaLink, String privacyLink, String termsLink, String appLink, String upiId, String paymentMethod, String premiumVideoLink, int passcode, int appVersion) {
        this.id = id;
        this.youtubeLink = youtubeLink;
        this.fbLink = fbLink;
        this.instaLink = instaLink;
        this.privacyLink = privacyLink;
        this.termsLink = termsLink;
        this.appLink = appLink;
        this.upiId = upiId;
        this.paymentMethod = paymentMethod;
        this.premiumVideoLink = premiumVideoLink;
        this.passcode = passcode;
        this.appVersion = appVersion;
    }

    public String id;
    public String youtubeLink;
    public String fbLink;
    public String instaLink;
    public String privacyLink;
    public String termsLink;
    public String appLink;
    public String upiId;
    public String paymentMethod;
    public String premiumVideoLink;
    /**
     * Stored as an int, so leading zeros are lost, e.g. the digits 0123 parsed into this field are
     * held as 123, and the value cannot exceed Integer.MAX_VALUE.
     */
    public int passcode;
    /**
     * An int, so versions compare numerically, e.g. 12 is greater than 9, unlike a text
     * comparison.
     */
    public int appVersion;

    public String getAppLink() {
        return appLink;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getFbLink() {
        return fbLink;
    }

    public String getId() {
        return id;
    }

    public String getInstaLink() {
        return instaLink;
    }

    public int getPasscode() {
        return passcode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPremiumVideoLink() {
        return premiumVideoLink;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getPrivacyLink() {
        return privacyLink;
    }

    /**
     * Setters assign without checks; a null String is stored as given.
     */
    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstaLink(String instaLink) {
        this.instaLink = instaLink;
    }

    public void setPasscode(int passcode) {
        this.passcode = passcode;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPremiumVideoLink(String premiumVideoLink) {
        this.premiumVideoLink = premiumVideoLink;
    }

    public void setPrivacyLink(String privacyLink) {
        this.privacyLink = privacyLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }
}
