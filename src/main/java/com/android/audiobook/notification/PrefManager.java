/*
 * Keeps settings and session data in one private SharedPreferences file, "status_app", through a
 * single editor opened in the constructor and reused by every write. Generic setters and getters
 * take any key, while named methods handle tokens, user ids and premium status under fixed keys.
 * The generic setters write with commit, which blocks until the file is saved; the named session
 * setters use apply, which updates memory at once and saves in the background.
 */
package com.android.audiobook.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String PREF_NAME = "status_app";

    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String FIREBASE_UID_KEY = "firebase_uid";
    private static final String MONGO_USER_ID_KEY = "mongo_user_id";
    private static final String IS_PREMIUM = "is_premium";


    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();

    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }


    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A key that was never set reads as true, not false.
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, true);
    }

    /**
     * Checks first, so a missing key causes no write at all.
     */
    public void remove(String key) {
        if (pref.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }


    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    /**
     * Both tokens go into one apply, so they are stored together.
     */
    public void saveTokens(String accessToken, String refreshToken) {
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putString(REFRESH_TOKEN_KEY, refreshToken);
        editor.apply();
    }
    public String getAccessToken() {
        return pref.getString(ACCESS_TOKEN_KEY, null);
    }
    public String getRefreshToken() {
        return pref.getString(REFRESH_TOKEN_KEY, null);
    }

    public void saveFirebaseUid(String uid) {
        editor.putString(FIREBASE_UID_KEY, uid);
        editor.apply();
    }
    public String getFirebaseUid() {
        return pref.getString(FIREBASE_UID_KEY, null);
    }

    public void setMongoUserId(String userId) {
        editor.putString(MONGO_USER_ID_KEY, userId);
        editor.apply();
    }
    public String getMongoUserId() {
        return pref.getString(MONGO_USER_ID_KEY, null);
    }

    public void setPremiumStatus(boolean isPremium) {
        editor.putBoolean(IS_PREMIUM, isPremium);
        editor.apply();
    }
    /**
     * Unlike getBoolean, an absent premium key reads as false.
     */
    public boolean getPremiumStatus() {
        return pref.getBoolean(IS_PREMIUM, false);
    }

    /**
     * Besides the five named session keys, also drops four literal keys from this same status_app
     * file in one apply; keys with those names in other preference files are left as they are.
     */
    public void clearTokens() {
        editor.remove(ACCESS_TOKEN_KEY);
        editor.remove(REFRESH_TOKEN_KEY);
        editor.remove(FIREBASE_UID_KEY);
        editor.remove(MONGO_USER_ID_KEY);
        editor.remove(IS_PREMIUM);

        editor.remove("userId");
        editor.remove("premium");
        editor.remove("adultContent");
        editor.remove("mPasscode");

        editor.apply();
    }
}
