/*
 * Runs the app's sign-in: one image button starts Google sign-in, the returned Google ID token is
 * exchanged for a Firebase session, and the Firebase email and UID are then sent to the backend's
 * syncUser call. Control passes from the click handler to onActivityResult, then to
 * firebaseAuthWithGoogle, then to syncUserWithServer, and ends in HomeActivity only when the
 * backend returns a status-true response with user data. That success path saves the user's fields
 * through PrefManager and the "AudioPref" preferences file. One shared loading dialog covers the
 * asynchronous steps and is dismissed on each outcome after it is shown. onStart skips the whole
 * screen when a non-empty Firebase UID is already stored.
 */
package com.android.audiobook.screens;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.apiclasses.UserModelClass;
import com.android.audiobook.notification.PrefManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    ImageView imgLogin;
    /**
     * Request code that links the sign-in intent launched by the click handler to the branch in
     * onActivityResult; results for any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Loading dialog built in onCreate; shown once a Google account comes back and dismissed by
     * each later success or failure branch.
     */
    Dialog dialog;
    RetrofitInstance retrofitInstance;
    /**
     * Same preferences file name that PlayMainActivity reads, so the profile fields written after
     * sync are visible there.
     */
    String AUDIO_PREF = "AudioPref";
    SharedPreferences preferences;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back cannot close it while the sign-in chain runs; only the dismiss
        // calls in the callbacks close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_dialog);
        // Transparent window background so only the loading layout itself is drawn; requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        preferences = getSharedPreferences(AUDIO_PREF, MODE_PRIVATE);
        prefManager = new PrefManager(this);

        // Retrofit instance
        retrofitInstance = new RetrofitInstance(getApplicationContext());

        // Google Sign-In setup
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The options request an ID token for the web client ID, which is what
        // account.getIdToken() later returns for the Firebase credential.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        firebaseAuth = FirebaseAuth.getInstance();

        imgLogin = findViewById(R.id.imageView31);
        imgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signing out of both Google and Firebase and clearing stored tokens first keeps a
                // remembered account or an earlier session from carrying into the new sign-in.
                if (googleSignInClient != null) {
                    googleSignInClient.signOut();
                }
                if (firebaseAuth != null) {
                    firebaseAuth.signOut();
                }
                prefManager.clearTokens(); // Clear all stored tokens

                Intent signInIntent = googleSignInClient.getSignInIntent();
                // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed chooser makes getResult throw ApiException, which logs and
            // leaves the user on this screen.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                firebaseAuthWithGoogle(idToken);
                // The Firebase exchange runs asynchronously; the dialog shown here stays up until
                // one of its callbacks, or the sync callbacks after it, dismisses it.
                dialog.show();
            } catch (ApiException e) {
                Log.e("GoogleSignIn", "Sign-in failed", e);
                dialog.dismiss();
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Passing the activity ties the listener to the activity's lifecycle, so it is removed
        // when the activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    String name = firebaseUser.getDisplayName();
                    String email = firebaseUser.getEmail();
                    String firebaseUid = firebaseUser.getUid();

                    Log.d("FirebaseAuthFetch", "Sign-in successful");
                    Log.d("User Info", "Name: " + name + ", Email: " + email + ", Firebase UID: " + firebaseUid);
                    // Only email and Firebase UID go to the backend; the display name is only
                    // logged.
                    syncUserWithServer(email, firebaseUid);
                } else {
                    dialog.dismiss();
                }
            } else {
                Log.e("FirebaseAuth", "Sign-in failed", task.getException());
                dialog.dismiss();
            }
        });
    }

    private void syncUserWithServer(String email, String firebaseUid) {
        // syncUser API को कॉल करें
        retrofitInstance.getRetrofitAPI().syncUser(email, firebaseUid).enqueue(new Callback<SimpleResponse<UserModelClass>>() {
            @Override
            public void onResponse(Call<SimpleResponse<UserModelClass>> call, Response<SimpleResponse<UserModelClass>> response) {
                // Two failure levels are handled separately: an HTTP error or empty body, then a
                // status-false reply or missing data; both log and dismiss the dialog, leaving the
                // user here to retry.
                if (response.isSuccessful() && response.body() != null) {
                    SimpleResponse<UserModelClass> res = response.body();
                    if (res.isStatus() && res.getData() != null) {
                        Log.d("SyncUser", "User synced successfully.");

                        // UserModelClass object को प्राप्त करें
                        UserModelClass userModelClass=res.getData();
                        // Firebase UID को SharedPreferences में सेव करें
                        prefManager.saveFirebaseUid(userModelClass.getFirebaseUid());
                        // MongoDB User ID को SharedPreferences में सेव करें
                        SharedPreferences.Editor editor = preferences.edit();
                        // The server's own user ID is stored under "userId", separate from the
                        // Firebase UID saved through PrefManager.
                        editor.putString("userId", userModelClass.getId());
                        editor.putString("userName", userModelClass.getName());
                        editor.putString("userEmail", userModelClass.getEmail());
                        // Booleans are stored as the strings "true" or "false", so readers must
                        // compare strings rather than call getBoolean.
                        editor.putString("premium", String.valueOf(userModelClass.isPremium()));
                        editor.putString("mPasscode", userModelClass.getAccessPasscode());
                        editor.putString("adultContent", String.valueOf(userModelClass.isAdultContentEnabled()));
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so HomeActivity can read these values as soon as it starts.
                        editor.apply();

                        dialog.dismiss();
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so back from
                        // HomeActivity does not return here.
                        finish();
                    } else {
                        Log.e("SyncUser", "Backend sync failed: " + res.getMessage());
                        dialog.dismiss();
                    }
                } else {
                    Log.e("SyncUser", "API call failed: " + response.message());
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse<UserModelClass>> call, Throwable t) {
                Log.e("SyncUser", "Network error during sync: " + t.getLocalizedMessage());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes every activity below this one in the task, so back leaves the
        // app instead of showing an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check if Firebase UID is already saved
        if (prefManager.getFirebaseUid() != null && !prefManager.getFirebaseUid().isEmpty()) {
            // User appears to be logged in (based on saved Firebase UID), directly navigate to HomeActivity
            Log.d("LoginActivity", "Firebase UID found, user already logged in. Redirecting to HomeActivity.");
            // The redirect relies only on the UID stored in PrefManager, not on the current
            // Firebase session; it is checked on every onStart.
            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(i);
            finish();
        } else {
            Log.d("LoginActivity", "No Firebase UID found, showing login screen.");
        }
    }
}
