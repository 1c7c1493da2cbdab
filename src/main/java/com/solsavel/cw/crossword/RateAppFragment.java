/*
 * Shows two buttons. One opens this package's store page through AppLinks.rateApp, and the other
 * finishes the host activity.
 */
package com.solsavel.cw.crossword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wordgames.crossword.crossword500.game.R;

import unnamed.AppLinks;
import unnamed.BaseFragment;

/**
 * Asked on leaving: rate the app, or exit.
 */
public class RateAppFragment extends BaseFragment {

    public static RateAppFragment newInstance() {
        return new RateAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_app, container, false);
        rootView.findViewById(R.id.rate_app_rate).setOnClickListener(v ->
                AppLinks.getInstance().rateApp(requireActivity(), requireActivity().getPackageName()));
        // finish closes the whole hosting activity, not just this fragment.
        rootView.findViewById(R.id.rate_app_exit).setOnClickListener(v -> requireActivity().finish());
        return rootView;
    }
}
