/*
 * Fetches the premium plans from the server, lists them, and sends the plan the user picks on to
 * PremiumVideoActivity. onCreate binds plansList to the adapter and then calls getPlans, which
 * refills that same list in place when the response arrives. The activity also acts as the
 * adapter's PremiumPackSelectionListener: onPackSelected stores the pick in plansModelClass, and
 * the continue button reads it from there. Both the back arrow and the system back gesture go
 * through navigateToHome rather than simply finishing.
 */
package com.android.audiobook.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.PremiumAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.interfaces.PremiumPackSelectionListener;
import com.android.audiobook.notification.PrefManager;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumActivity extends AppCompatActivity implements PremiumPackSelectionListener {
    RetrofitInstance retrofitInstance;
    PremiumAdapter adapter;
    /**
     * The adapter holds this same list object, so getPlans must clear and fill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    List<PlansModelClass> plansList = new ArrayList<>();
    ShimmerRecyclerViewX rvPremium;
    LinearLayoutManager layoutManager;
    PrefManager prefManager;
    ImageView imgBack;
    /**
     * Holds the last plan passed to onPackSelected, or null until the user picks one; the continue
     * button checks it.
     */
    PlansModelClass plansModelClass;
    ConstraintLayout consBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        prefManager = new PrefManager(this);
        retrofitInstance = new RetrofitInstance(getApplicationContext());
        rvPremium = findViewById(R.id.rv_Premium);
        layoutManager = new LinearLayoutManager(this);
        rvPremium.setLayoutManager(layoutManager);
        // The activity goes in as both of the last two arguments, as a context and as the
        // PremiumPackSelectionListener whose onPackSelected stores the chosen plan.
        adapter = new PremiumAdapter(plansList, this, this);
        rvPremium.setAdapter(adapter);
        // The static instance is null when no HomeActivity is alive, so it is checked first to
        // avoid a NullPointerException.
        if (HomeActivity.instance != null)
            HomeActivity.instance.pausePlayerNotFree();
        // Runs only after the adapter is attached, so the shimmer and notifyDataSetChanged act on
        // the bound list.
        getPlans();
        imgBack = findViewById(R.id.imageView21);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });
        consBT = findViewById(R.id.constraintLayout2);
        consBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no plan picked the user only sees a toast and stays on this screen.
                if (plansModelClass == null)
                    Toast.makeText(getApplicationContext(), "Select your plan", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(PremiumActivity.this, PremiumVideoActivity.class);
                    // The whole plan travels under "planData", and PremiumVideoActivity reads it
                    // back with getParcelableExtra, so PlansModelClass has to stay Parcelable.
                    intent.putExtra("planData", plansModelClass);
                    startActivity(intent);
                }
            }
        });
        // Replaces the default back behaviour, which would only finish this screen, with the same
        // route home as the back arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateToHome();
            }
        });
    }

    private void getPlans() {
        // Placeholder rows stay visible while the request is in flight.
        rvPremium.showShimmerAdapter();
        // Emptied before each request so a repeated call replaces the plans instead of adding
        // duplicates.
        plansList.clear();
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can update views directly.
        retrofitInstance.getRetrofitAPI().getPremiumPlans().enqueue(new Callback<List<PlansModelClass>>() {
            @Override
            public void onResponse(Call<List<PlansModelClass>> call, Response<List<PlansModelClass>> response) {
                // Of the answers, only a successful one hides the shimmer; a failed request hides
                // it too. A null body still hides it and leaves the list empty.
                if (response.isSuccessful()) {
                    if (response.body() != null)
                        plansList.addAll(response.body());
                    adapter.notifyDataSetChanged();
                    rvPremium.hideShimmerAdapter();
                }
            }

            @Override
            public void onFailure(Call<List<PlansModelClass>> call, Throwable t) {
                // String.valueOf turns a null message into the text "null", so logging never
                // fails.
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvPremium.hideShimmerAdapter();
            }
        });
    }

    /**
     * CLEAR_TOP removes any activities above an existing HomeActivity in the task and brings that
     * instance forward, and finish also removes this screen.
     */
    private void navigateToHome() {
        Intent intent = new Intent(PremiumActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPackSelected(PlansModelClass plansModelClass) {
        // Each pick overwrites the previous one, so the last selection is the one the button sends
        // on.
        this.plansModelClass = plansModelClass;
    }
}
