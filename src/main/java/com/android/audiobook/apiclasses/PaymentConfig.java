/*
 * Carries payment settings that Gson reads from JSON into public fields named like their keys,
 * plus one check that the pay and callback URLs are present.
 */
package com.android.audiobook.apiclasses;

import com.google.gson.annotations.SerializedName;

public class PaymentConfig {
    @SerializedName("maintenance_mode")
    public boolean maintenance_mode;

    @SerializedName("maintenance_msg")
    public String maintenance_msg;

    @SerializedName("pay_url")
    public String pay_url;

    @SerializedName("callback_url")
    public String callback_url;

    @SerializedName("transaction_check_url")
    public String transaction_check_url;

    @SerializedName("success_url")
    public String success_url;


    @SerializedName("deep_link_scheme")
    public String deep_link_scheme;

    @SerializedName("deep_link_host")
    public String deep_link_host;

    /**
     * True only when pay_url and callback_url are both non-null and non-empty; for example,
     * pay_url "" gives false, and the other fields are never checked.
     */
    public boolean isValid() {
        return pay_url != null && !pay_url.isEmpty() &&
                callback_url != null && !callback_url.isEmpty();
    }
}
