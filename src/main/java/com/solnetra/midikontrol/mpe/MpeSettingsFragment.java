/*
 * Shows the MPE preference screen defined in R.xml.mpepreferences. Its values are stored in the
 * private "mpeSettingsPreference" file, which MpeFragment reads for the slide CC and the pitch
 * bend range.
 */
package com.solnetra.midikontrol.mpe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.solnetra.midikontrol.R;

public class MpeSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener   {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name and mode must be set before addPreferencesFromResource, so values load
        // from and save to the same file MpeFragment reads.
        getPreferenceManager().setSharedPreferencesName("mpeSettingsPreference");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.mpepreferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The change listener is registered only while the screen is resumed. MpeFragment reads
        // the values once in onActivityCreated, so edits apply when that fragment is created
        // again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("slide_cc")) {
        }
        else if (key.equals("note_pitch_bend_range")) {
        }
        else if (key.equals("zone")) {
        }
        else if (key.equals("save_and_exit")) {

        }
    }
}
