/*
 * Shows the text passed under the argument "key" in a single TextView.
 */
package com.android.audiobook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.audiobook.R;

public class AboutBookFragment extends Fragment {

    TextView tvAbout;
    String data = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_book, container, false);

        // Without arguments data stays empty; if arguments exist but lack "key", getString returns
        // null and replaces it.
        if (getArguments() != null) {
            data = getArguments().getString("key");
        }


        tvAbout = view.findViewById(R.id.tvvAbout);
        tvAbout.setText(data);
        return view;
    }
}
