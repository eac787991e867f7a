package com.android.audiobook.interfaces;

import com.android.audiobook.apiclasses.PlansModelClass;

/**
 * Told by PremiumAdapter which plan the user tapped.
 */
public interface PremiumPackSelectionListener {
    void onPackSelected(PlansModelClass plan);
}
