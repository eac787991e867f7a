/*
 * Runs a web-based premium purchase. It first loads a remote payment configuration, then opens the
 * configured payment page in a Custom Tab, passing a generated transaction ID, the Firebase UID,
 * the plan and the price. When the user returns, onResume asks the configured status URL about
 * that transaction. A completed state triggers three backend calls: look up the user by Firebase
 * UID, buy the plan with the server user ID, then re-read the user to store premium status. The
 * transaction ID lives in PrefManager under "current_trx", which links the launch, the resume
 * check and the Retry button; every other outcome shows a pending dialog that can retry.
 */
package com.android.audiobook.screens;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.audiobook.R;
import com.android.audiobook.api.ConfigFetcher;
import com.android.audiobook.api.RetrofitAPI;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.PaymentConfig;
import com.android.audiobook.apiclasses.SimpleResponse;
import com.android.audiobook.apiclasses.UserDetailModelClass;
import com.android.audiobook.notification.PrefManager;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPaymentActivity extends AppCompatActivity {

    private PrefManager prefManager;
    /**
     * Null until the config callback runs; startPaymentFlow, onResume's check and
     * checkPaymentStatusFromServer all do nothing while it is null.
     */
    private PaymentConfig paymentConfig = null;
    /**
     * Taken from the launching intent's extras; both go into the payment URL, and planId is also
     * passed to buyPremiumPlan.
     */
    private String planId, price;
    /**
     * Set just before a status request is enqueued and cleared in both of its callbacks, so
     * onResume does not start a second check while one is in flight.
     */
    private boolean isCheckingStatus = false;
    /**
     * Kept in a field so lifecycle methods can dismiss it and showPendingPopup can replace it; the
     * success dialog is a local and is not tracked.
     */
    private Dialog pendingDialog;

    /**
     * Each URL is read from a JVM system property when one is set, otherwise the built-in default
     * is used.
     */
    private final String mainConfigUrl = System.getProperty("audiobook.payment.config",
            "https://config-primary.example/config/app-payment-config.json");

    private final String fallbackConfigUrl = System.getProperty("audiobook.payment.fallback",
            "https://config-fallback.example/callback/app-payment-config.json");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment);

        prefManager = new PrefManager(this);
        planId = getIntent().getStringExtra("planId");
        price = getIntent().getStringExtra("price");

        findViewById(R.id.ic_close).setOnClickListener(v -> finish());

        // Every later step waits on this: the payment page opens only from the config callback.
        fetchRemoteConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closing the pending dialog here keeps it from staying on screen when the activity leaves
        // the foreground, for example when the payment page opens.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    private void fetchRemoteConfiguration() {

        ConfigFetcher fetcher = new ConfigFetcher();

        // Both URLs go to the fetcher; either callback ends by finishing this screen or starting
        // the payment.
        fetcher.fetch(mainConfigUrl, fallbackConfigUrl, new ConfigFetcher.Callback() {

            @Override
            public void onResult(PaymentConfig config) {

                paymentConfig = config;

                // In maintenance mode the screen closes with the server's message, or "Maintenance
                // Mode" when that message is null, and no payment page opens.
                if (paymentConfig.maintenance_mode) {

                    Toast.makeText(
                            NewPaymentActivity.this,
                            paymentConfig.maintenance_msg != null
                                    ? paymentConfig.maintenance_msg
                                    : "Maintenance Mode",
                            Toast.LENGTH_LONG
                    ).show();

                    finish();

                } else {

                    startPaymentFlow();
                }
            }

            @Override
            public void onError(Exception e) {

                Toast.makeText(
                        NewPaymentActivity.this,
                        "Unable to connect. Check internet.",
                        Toast.LENGTH_SHORT
                ).show();

                // A config failure closes the screen, since no payment can start without pay_url.
                finish();
            }
        });
    }

    private void startPaymentFlow() {

        if (paymentConfig == null)
            return;

        // The ID is "PAY2_" plus the current epoch milliseconds, e.g. 1234567890123 gives
        // "PAY2_1234567890123"; it is stored before the page opens so onResume can find it when
        // the user returns.
        String trx = "PAY2_" + System.currentTimeMillis();

        prefManager.setString("current_trx", trx);

        String firebaseUid = prefManager.getFirebaseUid();

        // Without a Firebase UID the payment cannot be tied to an account, so the user is sent
        // back to LoginActivity.
        if (firebaseUid == null || firebaseUid.isEmpty()) {

            Log.e("NewPaymentActivity",
                    "Firebase UID is missing. Cannot start payment flow.");

            Toast.makeText(
                    this,
                    "Authentication error. Please log in again.",
                    Toast.LENGTH_LONG
            ).show();

            startActivity(
                    new Intent(this, LoginActivity.class)
            );
            finish();
            return;
        }

        // Example: pay_url P, trx PAY2_1, UID u1, plan p1, price 99 gives
        // P?transactionId=PAY2_1&userId=u1&plan=p1&amount=99.
        String url =
                paymentConfig.pay_url +
                        "?transactionId=" + trx +
                        "&userId=" + firebaseUid +
                        "&plan=" + planId +
                        "&amount=" + price;

        try {

            // A default Custom Tab; if launching it throws, the same URL is handed to any app that
            // handles ACTION_VIEW.
            CustomTabsIntent intent =
                    new CustomTabsIntent.Builder().build();

            intent.launchUrl(this, Uri.parse(url));

        } catch (Exception e) {

            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))
            );
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // onResume also runs when the user comes back from the payment page, which is when a
        // stored transaction gets checked; a non-empty leftover "current_trx" is checked the same
        // way once a config is loaded.
        String trx = prefManager.getString("current_trx");

        if (trx != null &&
                !trx.isEmpty() &&
                paymentConfig != null &&
                !isCheckingStatus) {

            checkPaymentStatusFromServer(trx);
        }
    }

    private void checkPaymentStatusFromServer(String trx) {

        if (paymentConfig == null)
            return;

        String url =
                paymentConfig.transaction_check_url +
                        "?transactionId=" + trx;

        // Set before enqueueing so a resume during the request sees the check as running.
        isCheckingStatus = true;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp delivers these callbacks on a background thread, so all UI work below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                isCheckingStatus = false;

                runOnUiThread(() ->
                        Toast.makeText(
                                NewPaymentActivity.this,
                                "Status check failed: " + e.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                isCheckingStatus = false;

                // The body is read in full on the background thread before switching threads; a
                // missing body becomes "", which makes JSONObject throw and leads to the pending
                // dialog.
                String body =
                        response.body() != null
                                ? response.body().string()
                                : "";

                runOnUiThread(() ->
                        handleGatewayResponse(body, trx)
                );
            }
        });
    }

    private void handleGatewayResponse(String responseBody, String trx) {

        try {

            JSONObject json = new JSONObject(responseBody);

            // A missing "state" counts as PENDING; Locale.ROOT upper-casing makes matching
            // independent of device locale, e.g. "captured" becomes "CAPTURED" and activates
            // premium, while "failed" shows the pending dialog.
            String state =
                    json.optString("state", "PENDING")
                            .toUpperCase(Locale.ROOT);

            // Only these three states activate premium; any other state, failures included, is
            // treated as still pending so the user can retry.
            if (state.equals("COMPLETED") ||
                    state.equals("SUCCESS") ||
                    state.equals("CAPTURED")) {

                activatePremiumOnApp();
            }

            else {

                showPendingPopup();
            }

        } catch (JSONException e) {

            e.printStackTrace();
            showPendingPopup();
        }
    }

    private void activatePremiumOnApp() {

        // A new RetrofitInstance is built for each activation.
        RetrofitAPI api =
                new RetrofitInstance(getApplicationContext())
                        .getRetrofitAPI();

        String firebaseUid = prefManager.getFirebaseUid();

        // The same UID guard as startPaymentFlow; the UID is needed to look up the server's user
        // ID.
        if (firebaseUid == null || firebaseUid.isEmpty()) {

            Log.e("NewPaymentActivity",
                    "Firebase UID is missing. Cannot activate premium.");

            Toast.makeText(
                    this,
                    "Authentication error. Please log in again.",
                    Toast.LENGTH_LONG
            ).show();

            startActivity(
                    new Intent(this, LoginActivity.class)
            );
            finish();
            return;
        }

        Log.d("NewPaymentActivity",
                "Firebase UID from PrefManager: " + firebaseUid);

        // First call of the activation chain: it maps the Firebase UID to the server user ID that
        // buyPremiumPlan expects.
        api.getUserByFirebaseUid(firebaseUid)
                .enqueue(new retrofit2.Callback<UserDetailModelClass>() {

                    @Override
                    public void onResponse(
                            retrofit2.Call<UserDetailModelClass> call,
                            retrofit2.Response<UserDetailModelClass> response) {

                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().getData() != null) {

                            String mongoId =
                                    response.body().getData().getId();

                            if (mongoId == null || mongoId.isEmpty()) {

                                Log.e("NewPaymentActivity",
                                        "MongoDB User ID is null or empty after fetching user details.");

                                // runOnUiThread keeps the toast and dialog on the main thread
                                // whichever thread delivers the callback.
                                runOnUiThread(() -> {

                                    Toast.makeText(
                                            NewPaymentActivity.this,
                                            "Error: User ID not found.",
                                            Toast.LENGTH_LONG
                                    ).show();

                                    showPendingPopup();
                                });

                                return;
                            }

                            // The server ID is saved before buying, so it is stored even if the
                            // purchase call then fails.
                            prefManager.setMongoUserId(mongoId);

                            Log.d("NewPaymentActivity",
                                    "Successfully fetched and saved Mongo User ID: "
                                            + mongoId);

                            Log.d("NewPaymentActivity",
                                    "Calling buyPremiumPlan with MongoDB User ID: "
                                            + mongoId + " and Plan ID: " + planId);

                            api.buyPremiumPlan(mongoId, planId)
                                    .enqueue(
                                            new retrofit2.Callback<SimpleResponse<Boolean>>() {

                                                @Override
                                                public void onResponse(
                                                        retrofit2.Call<SimpleResponse<Boolean>> call2,
                                                        retrofit2.Response<SimpleResponse<Boolean>> resp2) {

                                                    // Success needs an HTTP success, status true and
                                                    // data Boolean true; the null check on getData comes
                                                    // before the Boolean is unboxed.
                                                    if (resp2.isSuccessful() &&
                                                            resp2.body() != null &&
                                                            resp2.body().isStatus() &&
                                                            resp2.body().getData() != null &&
                                                            resp2.body().getData()) {

                                                        // A third call re-reads the user so the stored
                                                        // premium flag comes from the server's state after
                                                        // the purchase.
                                                        fetchUserAndHandlePremiumSuccess(
                                                                firebaseUid
                                                        );
                                                    }

                                                    else {

                                                        Log.e("NewPaymentActivity",
                                                                "Buy Premium API call failed: "
                                                                        + resp2.message());

                                                        runOnUiThread(() ->
                                                                showPendingPopup()
                                                        );
                                                    }
                                                }

                                                @Override
                                                public void onFailure(
                                                        retrofit2.Call<SimpleResponse<Boolean>> call2,
                                                        Throwable t) {

                                                    Log.e("NewPaymentActivity",
                                                            "Buy Premium API call failed: "
                                                                    + t.getMessage());

                                                    runOnUiThread(() ->
                                                            showPendingPopup()
                                                    );
                                                }
                                            }
                                    );

                        }

                        else {

                            Log.e("NewPaymentActivity",
                                    "Failed to fetch user details before buying premium: "
                                            + response.message());

                            runOnUiThread(() -> {

                                Toast.makeText(
                                        NewPaymentActivity.this,
                                        "Error fetching user data.",
                                        Toast.LENGTH_LONG
                                ).show();

                                showPendingPopup();
                            });
                        }
                    }

                    @Override
                    public void onFailure(
                            retrofit2.Call<UserDetailModelClass> call,
                            Throwable t) {

                        Log.e("NewPaymentActivity",
                                "API call to get user details failed: "
                                        + t.getMessage());

                        runOnUiThread(() -> {

                            Toast.makeText(
                                    NewPaymentActivity.this,
                                    "Network error fetching user data.",
                                    Toast.LENGTH_LONG
                            ).show();

                            showPendingPopup();
                        });
                    }
                });
    }

    private void fetchUserAndHandlePremiumSuccess(String firebaseUid) {

        new RetrofitInstance(getApplicationContext())
                .getRetrofitAPI()
                .getUserByFirebaseUid(firebaseUid)
                .enqueue(new retrofit2.Callback<UserDetailModelClass>() {

                    @Override
                    public void onResponse(
                            retrofit2.Call<UserDetailModelClass> call,
                            retrofit2.Response<UserDetailModelClass> response) {

                        if (response.isSuccessful() &&
                                response.body() != null) {

                            UserDetailModelClass udmc =
                                    response.body();

                            if (udmc != null && udmc.getData() != null) {

                                // Stores the server's premium flag and user ID from the fresh
                                // lookup.
                                prefManager.setPremiumStatus(
                                        udmc.getData().isPremium()
                                );

                                prefManager.setMongoUserId(
                                        udmc.getData().getId()
                                );

                                // Setting "current_trx" to "" ends the cycle, since onResume and
                                // Retry both skip an empty ID.
                                prefManager.setString(
                                        "current_trx",
                                        ""
                                );

                                // Stores the string "TRUE" under this key in PrefManager's
                                // storage.
                                prefManager.setString(
                                        "NEW_SUBSCRIBE_ENABLED",
                                        "TRUE"
                                );

                                runOnUiThread(() ->
                                        showSuccessPopup()
                                );

                            }

                            else {

                                // Reached when the body has no user data; the purchase call has
                                // already succeeded, but "current_trx" stays set, so Retry or the
                                // next resume repeats the check.
                                Log.e("NewPaymentActivity",
                                        "User data missing after premium activation");

                                runOnUiThread(() ->
                                        showPendingPopup()
                                );
                            }

                        }

                        else {

                            Log.e("NewPaymentActivity",
                                    "Failed to fetch user data after premium activation: "
                                            + response.message());

                            runOnUiThread(() ->
                                    showPendingPopup()
                            );
                        }
                    }

                    @Override
                    public void onFailure(
                            retrofit2.Call<UserDetailModelClass> call,
                            Throwable t) {

                        Log.e("NewPaymentActivity",
                                "Failed to fetch user data after premium activation: "
                                        + t.getMessage());

                        runOnUiThread(() ->
                                showPendingPopup()
                        );
                    }
                });
    }

    private void showSuccessPopup() {

        // The pending dialog is closed so only the success dialog shows.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }

        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_purchase_done);

        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );

        // Not cancelable: only its button closes it, and that also finishes the activity.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.button).setOnClickListener(v -> {

            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    private void showPendingPopup() {

        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }

        // Each call builds a new dialog after closing any showing one, so at most one tracked
        // pending dialog is on screen.
        pendingDialog = new Dialog(this);

        pendingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pendingDialog.setContentView(R.layout.dialog_payment_pending);

        Objects.requireNonNull(pendingDialog.getWindow())
                .setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );

        // Cancelable, unlike the success dialog, so back or a tap outside closes it without
        // retrying.
        pendingDialog.setCancelable(true);

        pendingDialog.findViewById(R.id.btnRetry)
                .setOnClickListener(v -> {

                    pendingDialog.dismiss();

                    // The ID is read again at click time; after a success it is "", so Retry does
                    // nothing.
                    String trx =
                            prefManager.getString("current_trx");

                    if (trx != null && !trx.isEmpty()) {
                        // Retry calls the status check directly, without the isCheckingStatus test
                        // that onResume applies.
                        checkPaymentStatusFromServer(trx);
                    }
                });

        pendingDialog.findViewById(R.id.btnClose)
                .setOnClickListener(v ->
                        pendingDialog.dismiss()
                );

        pendingDialog.show();
    }
}
