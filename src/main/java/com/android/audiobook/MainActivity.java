/*
 * Shows the splash layout, then after three seconds opens login or home depending on whether a
 * "userId" is stored in private preferences. Either way it finishes itself, so back from the next
 * screen does not return here.
 */
package com.android.audiobook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audiobook.screens.HomeActivity;
import com.android.audiobook.screens.LoginActivity;

public class MainActivity extends AppCompatActivity {
    SharedPreferences preferences;
    String AUDIO_PREF = "AudioPref";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences=getSharedPreferences(AUDIO_PREF, Context.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // A missing "userId" key gets the default and is handled like an empty id, so it goes
            // to login.
            if (preferences.getString("userId","").isEmpty()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(MainActivity.this, HomeActivity.class));
                finish();
            }
        },3000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also finishes every activity below this one in the same task.
        finishAffinity();
    }
}
