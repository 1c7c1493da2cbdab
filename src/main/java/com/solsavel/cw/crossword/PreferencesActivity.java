package com.solsavel.cw.crossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wordgames.crossword.crossword500.game.R;

/**
 * The settings screen: daily puzzle notification and immersive mode, kept in the default shared
 * preferences that GamePreferences and the network receiver read.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
