/*
 * Supplies two pages of a book screen to a ViewPager: position 0 builds an EpisodesFragment and
 * position 1 an AboutBookFragment, each given the string at its own index in fragmentData under
 * the argument key "key". The page count is the size of that list.
 */
package com.android.audiobook.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.audiobook.fragments.AboutBookFragment;
import com.android.audiobook.fragments.EpisodesFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> fragmentData;

    public ViewPagerAdapter(@NonNull FragmentActivity fa, List<String> fragmentData) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the other
        // pages stop at started.
        super(fa.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentData = fragmentData;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) {
            fragment = new EpisodesFragment();
        } else if (position == 1) {
            fragment = new AboutBookFragment();
        }

        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key", fragmentData.get(position)); // pass data
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentData.size();
    }
}
