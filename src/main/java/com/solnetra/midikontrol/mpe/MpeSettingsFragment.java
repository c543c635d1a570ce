package com.solnetra.midikontrol.mpe;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.g;

import com.solnetra.midikontrol.R;

public class MpeSettingsFragment extends g implements SharedPreferences.OnSharedPreferenceChangeListener   {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This name must match the file MpeFragment reads with getSharedPreferences.
        d().a("mpeSettingsPreference");
        d().a(0);
        a(R.xml.mpepreferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the listener is attached only while resumed.
        e().n().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        e().n().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These keys are the ones MpeFragment parses. It reads them only when it sets up.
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
