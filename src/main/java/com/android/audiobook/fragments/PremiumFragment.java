/*
 * Shows the premium screen: if the signed-in user's record marks them premium, it shows the days
 * left and the end date; otherwise it lists purchase plans. onCreateView looks up the status
 * views, sends the user-details request keyed by the Firebase UID stored in PrefManager, and then
 * loads the plans list. The fragment passes itself to PremiumAdapter as the selection listener.
 * The chosen plan is stored, and the continue button sends it, together with
 * HomeActivity.paymentMethods, to PremiumVideoActivity. Plan expiry arrives as epoch milliseconds
 * in text form.
 */
package com.android.audiobook.fragments;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.PremiumAdapter;
import com.android.audiobook.api.RetrofitInstance;
import com.android.audiobook.apiclasses.PlansModelClass;
import com.android.audiobook.apiclasses.UserDetailDataClass;
import com.android.audiobook.apiclasses.UserDetailModelClass;
import com.android.audiobook.interfaces.PremiumPackSelectionListener;
import com.android.audiobook.notification.PrefManager;
import com.android.audiobook.screens.HomeActivity;
import com.android.audiobook.screens.PremiumVideoActivity;
import com.mikelau.shimmerrecyclerviewx.ShimmerRecyclerViewX;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumFragment extends Fragment implements PremiumPackSelectionListener {

    ShimmerRecyclerViewX rvPremium;

    TextView txtPremiumStatus, txtPremiumStatusDone;
    LinearLayoutManager layoutManager;
    RetrofitInstance retrofitInstance;
    PremiumAdapter adapter;
    List<PlansModelClass> plansList  = new ArrayList<>();
    ConstraintLayout consBT;
    /**
     * Null until a plan is picked. The button checks it to choose between showing a toast and
     * opening the payment screen.
     */
    PlansModelClass plansModelClass;
    PrefManager prefManager;
    SharedPreferences preferences;
    LinearLayout premiumLayout;
    ConstraintLayout mainLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium,container,false);
        prefManager = new PrefManager(requireContext());
        retrofitInstance = new RetrofitInstance(requireContext());
        preferences = getActivity().getSharedPreferences("AudioPref", MODE_PRIVATE);
        txtPremiumStatus = view.findViewById(R.id.txtPremiumStatus);
        txtPremiumStatusDone = view.findViewById(R.id.txtPremiumStatusDone);
        premiumLayout = view.findViewById(R.id.premiumLayout);
        mainLayout = view.findViewById(R.id.mainLayout);
        // The status text views and both layouts are looked up before this call because updateUI
        // writes to them when the response comes back.
        checkPremium();
        rvPremium = view.findViewById(R.id.rv_Premium);

        layoutManager = new LinearLayoutManager(getActivity());
        rvPremium.setLayoutManager(layoutManager);
        adapter = new PremiumAdapter(plansList,getActivity(),this);
        rvPremium.setAdapter(adapter);
        getPlans();

        consBT =view.findViewById(R.id.constraintLayout2);
        consBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plansModelClass == null){
                    Toast.makeText(requireContext(), "Select your plan", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(requireActivity(), PremiumVideoActivity.class);
                    // Passing a model object through putExtra requires PlansModelClass to be
                    // Parcelable or Serializable.
                    intent.putExtra("planData", plansModelClass);
                    intent.putExtra("method", HomeActivity.paymentMethods);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    private void checkPremium() {
        // Get the Firebase UID from PrefManager
        String firebaseUid = prefManager.getFirebaseUid();

        // Without a UID no request is sent, so both layouts keep the visibility set in the layout
        // file.
        if (firebaseUid != null && !firebaseUid.isEmpty()) {
            // If we have a Firebase UID, make API call to get user details
            retrofitInstance.getRetrofitAPI().getUserByFirebaseUid(firebaseUid)
                    .enqueue(new Callback<UserDetailModelClass>() {
                        @Override
                        public void onResponse(@NonNull Call<UserDetailModelClass> call, @NonNull Response<UserDetailModelClass> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // A successful HTTP response can still carry status false or no
                                // data. That case only logs the server message and leaves the
                                // screen unchanged.
                                if (response.body().isStatus() && response.body().getData() != null) {
                                    UserDetailDataClass userData = response.body().getData();
                                    updateUI(userData);
                                }else {
                                    Log.e("PremiumFragment", "Failed to get user details: " + response.body().getMessage());
                                }
                            } else {
                                Log.e("PremiumFragment", "API call failed: " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<UserDetailModelClass> call, @NonNull Throwable t) {
                            Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                        }
                    });
        } else {
            Log.e("PremiumFragment", "Firebase UID is missing. Cannot fetch user details. Authentication will be handled by LoginActivity.");
        }
    }

    private void updateUI(UserDetailDataClass uddc) {
        if (uddc.isPremium()) {
            try {
                // calculateDaysLeft catches bad input itself and returns 0. A malformed expiry
                // date therefore only throws at the parseLong below, which sends control to the
                // catch.
                long daysLeft = calculateDaysLeft(uddc.getPlanExpiryDate());
                txtPremiumStatus.setText("Your premium subscription will expire in " + daysLeft + " days");
                
                // Expiry date is stored as epoch milliseconds
                String expiryDateStr = toFormattedDate(Long.parseLong(uddc.getPlanExpiryDate()));
                txtPremiumStatusDone.setText("Plan End Date:- " + expiryDateStr);
                
                premiumLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            } catch (NumberFormatException e) {
                Log.e("PremiumFragment", "Error parsing plan expiry date: " + uddc.getPlanExpiryDate(), e);
                premiumLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            premiumLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Convenience overload that uses the dd-MM-yyyy pattern and the device locale for the plan end
     * date text.
     */
    public static String toFormattedDate(long millis) {
        return toFormattedDate(millis, "dd-MM-yyyy", Locale.getDefault());
    }

    /**
     * Formats in the given locale and the device time zone. A new SimpleDateFormat is made on each
     * call, so no instance of that non-thread-safe class is shared.
     */
    public static String toFormattedDate(long millis, String pattern, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        return sdf.format(new Date(millis));
    }

    private long calculateDaysLeft(String millisecond) {
        try {
            long d = Long.parseLong(millisecond);
            Date date = new Date(d);

            Date currentDate = new Date();

            // Positive while the plan is still running, negative once the expiry time has passed.
            long timeDiff = date.getTime() - currentDate.getTime();
            // toDays truncates toward zero, so any partial day is dropped here and handled by the
            // remainder check below.
            long daysLeft = TimeUnit.MILLISECONDS.toDays(timeDiff);
            // Round a partial day up
            long remainingMillis = timeDiff % TimeUnit.DAYS.toMillis(1);
            // Example: 36 hours left gives 1 day plus a 12-hour remainder, so 2. Exactly 48 hours
            // gives 2 with no remainder. 36 hours past expiry gives -1 with a negative remainder,
            // which Math.max turns into 0.
            if (remainingMillis > 0) {
                daysLeft++;
            }
            return Math.max(daysLeft, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void getPlans() {
        rvPremium.showShimmerAdapter();
        // The list field outlives the view, so clearing keeps a recreated view from listing the
        // plans twice.
        plansList.clear();
        retrofitInstance.getRetrofitAPI().getPremiumPlans().enqueue(new Callback<List<PlansModelClass>>() {
            @Override
            public void onResponse(@NonNull Call<List<PlansModelClass>> call, @NonNull Response<List<PlansModelClass>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){
                        plansList.addAll(response.body());
                    }

                    // Notifies even when the body is null, so the shimmer is replaced by an empty
                    // list. A failed request hides the shimmer too.
                    adapter.notifyDataSetChanged();
                    rvPremium.hideShimmerAdapter();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PlansModelClass>> call, @NonNull Throwable t) {
                Log.d("Error", String.valueOf(t.getLocalizedMessage()));
                rvPremium.hideShimmerAdapter();
            }
        });
    }

    @Override
    public void onPackSelected(PlansModelClass selectedPlan) {
        this.plansModelClass = selectedPlan;
    }

}
