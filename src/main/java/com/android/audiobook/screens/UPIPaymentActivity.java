package com.android.audiobook.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audiobook.R;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.SimpleResponse;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays for a plan with any UPI app: a upi://pay request to the configured UPI id for the plan's
 * price. The UPI app's answer comes back as the activity result; only a successful one buys the
 * plan on the server.
 */
public class UPIPaymentActivity extends AppCompatActivity {

    private static final int UPI_PAYMENT_REQUEST = 1001;
    String userId, planId, price, upiId;
    private Dialog pendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayment);
        userId = getIntent().getStringExtra("userId");
        planId = getIntent().getStringExtra("planId");
        price = getIntent().getStringExtra("price");
        upiId = getIntent().getStringExtra("upi_id");

        ((TextView) findViewById(R.id.textView30)).setText("₹ " + price);
        ((TextView) findViewById(R.id.textView33)).setText("UPI ID: " + upiId);
        findViewById(R.id.ic_close).setOnClickListener(v -> finish());
        findViewById(R.id.constraintLayout2).setOnClickListener(v -> payWithUpi());
    }

    private void payWithUpi() {
        Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", getString(R.string.app_name))
                .appendQueryParameter("tn", planId)
                .appendQueryParameter("am", price)
                .appendQueryParameter("cu", "INR")
                .build();
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), UPI_PAYMENT_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No UPI app found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPI_PAYMENT_REQUEST) {
            // UPI apps answer with "response", e.g. "txnId=...&responseCode=00&Status=SUCCESS".
            String response = data != null ? data.getStringExtra("response") : null;
            if (resultCode == RESULT_OK && isSuccess(response)) {
                buyPlan();
            } else {
                showPendingPopup();
            }
        }
    }

    private static boolean isSuccess(String response) {
        if (response == null) return false;
        for (String part : response.split("&")) {
            String[] keyValue = part.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equalsIgnoreCase("Status")) {
                return keyValue[1].equalsIgnoreCase("SUCCESS");
            }
        }
        return false;
    }

    private void buyPlan() {
        new RetrofitInstance(getApplicationContext()).getRetrofitAPI().buyPremiumPlan(userId, planId)
                .enqueue(new Callback<SimpleResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<SimpleResponse<Boolean>> call, Response<SimpleResponse<Boolean>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()
                                && Boolean.TRUE.equals(response.body().getData())) {
                            showSuccessPopup();
                        } else {
                            Log.e("UPIPaymentActivity", "Buy Premium API call failed: " + response.message());
                            showPendingPopup();
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse<Boolean>> call, Throwable t) {
                        Log.e("UPIPaymentActivity", "Buy Premium API call failed: " + t.getMessage());
                        showPendingPopup();
                    }
                });
    }

    private Dialog newDialog(int layout) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void showSuccessPopup() {
        Dialog dialog = newDialog(R.layout.dialog_purchase_done);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.button).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * Retry asks the UPI app again; close leaves the screen as it is.
     */
    private void showPendingPopup() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        pendingDialog = newDialog(R.layout.dialog_payment_pending);
        pendingDialog.findViewById(R.id.btnRetry).setOnClickListener(v -> {
            pendingDialog.dismiss();
            payWithUpi();
        });
        pendingDialog.findViewById(R.id.btnClose).setOnClickListener(v -> pendingDialog.dismiss());
        pendingDialog.show();
    }
}
