/*
 * Fills the profile screen from the "AudioPref" preferences first. It then refreshes the screen
 * from two server calls: user details, which reveal the subscription rows for a premium user, and
 * the app config, whose links back the privacy, terms, rating and follow rows. The adult switch
 * never turns on directly. Its listener resets it to off and asks for a passcode, and only a
 * successful setToggleContent response, stored as "adultContent", decides its final state.
 * setAdultSwitch detaches the listener while it changes the switch, so changes made by the code do
 * not loop back into the listener. Logout signs out of Google and Firebase, removes the stored
 * user keys and restarts at the login screen in a cleared task.
 */
package com.android.audiobook.fragments;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.AppConfigDataClass;
import com.android.audiobook.apiclasses.AppConfigModelClass;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.apiclasses.UserDetailDataClass;
import com.android.audiobook.apiclasses.UserDetailModelClass;
import com.android.audiobook.notification.PrefManager;
import com.android.audiobook.screens.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's name, email and subscription; the adult-content switch, guarded by the passcode;
 * the app's links; and logout.
 */
public class ProfileFragment extends Fragment {

    /**
     * The app's site, where HomeActivity's update dialog also falls back to.
     */
    private static final String CONTACT_LINK = "https://audiobook-app.example/";

    TextView tvName, tvEmail, tvPlan, tvStartDate, tvExpiryDate;
    View linearPlan, linearStartDate, linearExpiryDate;
    CompoundButton switchAdult;
    SharedPreferences preferences;
    PrefManager prefManager;
    RetrofitInstance retrofitInstance;
    /**
     * Stays null until getAppConfig's response arrives; link taps before then do nothing, because
     * openLink ignores a null link.
     */
    AppConfigDataClass appConfig;

    /**
     * Runs only on user toggles, because setAdultSwitch detaches it during the code's own changes.
     */
    private final CompoundButton.OnCheckedChangeListener adultListener = (button, isChecked) -> {
        if (isChecked) {
            // Stays off until a passcode is accepted.
            setAdultSwitch(false);
            // A missing key reads as empty, which means the user has not set a passcode yet.
            String passcode = preferences.getString("mPasscode", "");
            if (passcode == null || passcode.isEmpty()) {
                askNewPasscode();
            } else {
                askPasscode(passcode);
            }
        } else {
            // Turning the switch off needs no passcode; if the server call fails, the switch is
            // restored from the stored value.
            setAdultContent(false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // This is the same "AudioPref" file that EpisodesAdapter reads for "premium" and writes
        // the selected book to.
        preferences = requireActivity().getSharedPreferences("AudioPref", MODE_PRIVATE);
        prefManager = new PrefManager(requireContext());
        retrofitInstance = new RetrofitInstance(requireContext());

        tvName = view.findViewById(R.id.tvProfileName);
        tvEmail = view.findViewById(R.id.tvProfileEmail);
        tvPlan = view.findViewById(R.id.tvProfileSubscriptionPlan);
        tvStartDate = view.findViewById(R.id.tvProfileStartDate);
        tvExpiryDate = view.findViewById(R.id.tvProfileExpiryDate);
        linearPlan = view.findViewById(R.id.linearSubscriptionPlan);
        linearStartDate = view.findViewById(R.id.linearSubscriptionStartDate);
        linearExpiryDate = view.findViewById(R.id.linearSubscriptionExpiryDate);
        switchAdult = view.findViewById(R.id.switch1);

        tvName.setText(preferences.getString("userName", ""));
        tvEmail.setText(preferences.getString("userEmail", ""));
        // Hides the subscription rows until the server confirms a premium user.
        showSubscription(null);
        // Goes through setAdultSwitch, which also attaches adultListener for the first time.
        setAdultSwitch(preferences.getString("adultContent", "false").equals("true"));

        view.findViewById(R.id.linearFollow).setOnClickListener(v -> showFollowLinks());
        view.findViewById(R.id.linearContact).setOnClickListener(v -> openLink(CONTACT_LINK));
        view.findViewById(R.id.linearPrivacy).setOnClickListener(v -> openLink(appConfig != null ? appConfig.getPrivacyLink() : null));
        view.findViewById(R.id.linearTerms).setOnClickListener(v -> openLink(appConfig != null ? appConfig.getTermsLink() : null));
        view.findViewById(R.id.linearRating).setOnClickListener(v -> openLink(appConfig != null ? appConfig.getAppLink() : null));
        view.findViewById(R.id.linearLogout).setOnClickListener(v -> showLogoutDialog());

        // Both calls are in flight at once. RetrofitInstance delivers their callbacks on the main
        // thread, in whichever order the responses arrive.
        getUserDetail();
        getAppConfig();
        return view;
    }

    private void getUserDetail() {
        String firebaseUid = prefManager.getFirebaseUid();
        // Without a Firebase uid no request is made, and the subscription rows stay hidden.
        if (firebaseUid == null || firebaseUid.isEmpty()) return;
        retrofitInstance.getRetrofitAPI().getUserByFirebaseUid(firebaseUid).enqueue(new Callback<UserDetailModelClass>() {
            @Override
            public void onResponse(@NonNull Call<UserDetailModelClass> call, @NonNull Response<UserDetailModelClass> response) {
                // isAdded drops a response that arrives after the fragment has been detached. A
                // response with status false leaves the rows as they are.
                if (isAdded() && response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    showSubscription(response.body().getData());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserDetailModelClass> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * The subscription rows show for a premium user only.
     */
    private void showSubscription(UserDetailDataClass user) {
        // The rows show only when user is non-null and premium, so the null passed from
        // onCreateView hides all three.
        int visibility = user != null && user.isPremium() ? View.VISIBLE : View.GONE;
        linearPlan.setVisibility(visibility);
        linearStartDate.setVisibility(visibility);
        linearExpiryDate.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // For example, a plan type of 30 shows "30 Days".
            tvPlan.setText(user.getPlanType() + " Days");
            tvStartDate.setText(formatDate(user.getPlanStartDate()));
            tvExpiryDate.setText(formatDate(user.getPlanExpiryDate()));
        }
    }

    /**
     * Plan dates are epoch milliseconds in a string.
     */
    private static String formatDate(String millis) {
        // A string of digits is parsed as epoch milliseconds. Null or non-numeric text makes
        // Long.parseLong throw NumberFormatException, which is caught, so the date shows empty.
        try {
            return PremiumFragment.toFormattedDate(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private void getAppConfig() {
        retrofitInstance.getRetrofitAPI().getAppConfig().enqueue(new Callback<AppConfigModelClass>() {
            @Override
            public void onResponse(@NonNull Call<AppConfigModelClass> call, @NonNull Response<AppConfigModelClass> response) {
                // The status flag is not checked here. A body without data sets appConfig to null,
                // which leaves the link rows inert.
                if (response.isSuccessful() && response.body() != null) {
                    appConfig = response.body().getData();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppConfigModelClass> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * The listener is removed before setChecked and put back afterwards; without this, every
     * restore would re-enter adultListener and open a passcode sheet.
     */
    private void setAdultSwitch(boolean checked) {
        switchAdult.setOnCheckedChangeListener(null);
        switchAdult.setChecked(checked);
        switchAdult.setOnCheckedChangeListener(adultListener);
    }

    /**
     * A user without a passcode sets one first; it then turns adult content on.
     */
    private void askNewPasscode() {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        sheet.setContentView(R.layout.passcode_bottomsheet);
        EditText pin = sheet.findViewById(R.id.firstPinView);
        sheet.findViewById(R.id.button).setOnClickListener(v -> {
            String passcode = pin.getText().toString().trim();
            // Accepts exactly four digits, so "123" or "12a4" is refused before any request is
            // sent.
            if (!passcode.matches("\\d{4}")) {
                Toast.makeText(requireContext(), "Enter a 4-digit passcode", Toast.LENGTH_SHORT).show();
                return;
            }
            // The passcode is saved locally only after the server confirms it. On a refusal or an
            // error the sheet stays open, so the user can retry.
            retrofitInstance.getRetrofitAPI().setPasscode(prefManager.getFirebaseUid(), passcode).enqueue(new Callback<SimpleResponse>() {
                @Override
                public void onResponse(@NonNull Call<SimpleResponse> call, @NonNull Response<SimpleResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                        preferences.edit().putString("mPasscode", passcode).apply();
                        sheet.dismiss();
                        // This makes a second server call, and the switch turns on only if that
                        // call also succeeds.
                        setAdultContent(true);
                    } else {
                        Toast.makeText(sheet.getContext(), "Could not set the passcode", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SimpleResponse> call, @NonNull Throwable t) {
                    Toast.makeText(sheet.getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }
            });
        });
        sheet.show();
    }

    private void askPasscode(String passcode) {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        sheet.setContentView(R.layout.passcodetoggle_bottomsheet);
        EditText pin = sheet.findViewById(R.id.firstPinViewx);
        sheet.findViewById(R.id.button).setOnClickListener(v -> {
            String entered = pin.getText().toString().trim();
            // The entry is compared with the locally stored passcode; no server call checks it.
            if (entered.isEmpty()) {
                Toast.makeText(requireContext(), "Enter your passcode", Toast.LENGTH_SHORT).show();
            } else if (!entered.equals(passcode)) {
                Toast.makeText(requireContext(), "Wrong passcode", Toast.LENGTH_SHORT).show();
            } else {
                sheet.dismiss();
                // The sheet closes first, and the switch then follows the server's answer to
                // setToggleContent.
                setAdultContent(true);
            }
        });
        sheet.show();
    }

    /**
     * The switch and the stored "adultContent" follow the server; on failure the switch returns
     * to the stored value.
     */
    private void setAdultContent(boolean enabled) {
        // Sends enabled as the text "true" or "false".
        retrofitInstance.getRetrofitAPI().setToggleContent(prefManager.getFirebaseUid(), String.valueOf(enabled)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(@NonNull Call<SimpleResponse> call, @NonNull Response<SimpleResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    preferences.edit().putString("adultContent", String.valueOf(enabled)).apply();
                }
                // The switch is always redrawn from the stored value, whatever the answer: after a
                // success it shows the new value, and after a refusal it shows the old one.
                setAdultSwitch(preferences.getString("adultContent", "false").equals("true"));
            }

            @Override
            public void onFailure(@NonNull Call<SimpleResponse> call, @NonNull Throwable t) {
                // A network failure also restores the last stored state.
                setAdultSwitch(preferences.getString("adultContent", "false").equals("true"));
            }
        });
    }

    private void showFollowLinks() {
        // Before the config has loaded, the follow row does nothing.
        if (appConfig == null) return;
        // This order must match the names in setItems, because which indexes into this array.
        String[] links = {appConfig.getFbLink(), appConfig.getInstaLink(), appConfig.getYoutubeLink()};
        new AlertDialog.Builder(requireContext())
                .setTitle("Follow us")
                .setItems(new String[]{"Facebook", "Instagram", "YouTube"}, (dialog, which) -> openLink(links[which]))
                .show();
    }

    private void openLink(String link) {
        // A null or empty link is ignored, for example before the config has loaded or when the
        // config lacks that field.
        if (link == null || link.isEmpty()) return;
        try {
            // ACTION_VIEW with no app to handle it throws ActivityNotFoundException, which is
            // caught below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLogoutDialog() {
        Dialog dialog = new Dialog(requireContext());
        // The title bar is removed so the layout fills the dialog; this must happen before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.button).setOnClickListener(v -> {
            // The dialog is dismissed before logout starts the login screen.
            dialog.dismiss();
            logout();
        });
        dialog.show();
    }

    private void logout() {
        // Signs out of both Google and Firebase. The task returned by signOut is not awaited.
        GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        FirebaseAuth.getInstance().signOut();
        prefManager.clearTokens();
        // Only the keys listed here are removed. Other keys stay, such as the selected-book keys
        // that EpisodesAdapter writes.
        preferences.edit().remove("userId").remove("userName").remove("userEmail")
                .remove("premium").remove("mPasscode").remove("adultContent").apply();
        Intent intent = new Intent(requireContext(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so Back cannot
        // return to the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
