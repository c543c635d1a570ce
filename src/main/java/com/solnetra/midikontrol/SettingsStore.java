/*
 * Static helpers that copy the active MIDI channel and the per-channel fader and knob settings
 * between the "AppPreferences" store and the fields of TheApplication. MainActivity calls the load
 * methods in onResume after TheApplication.initialize has built default lists, and calls the save
 * methods in onPause. Each kind of list is stored once per channel under a key with the channel
 * index 0..15 appended, such as "knobColors12".
 */
package com.solnetra.midikontrol;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

class SettingsStore {
    /**
     * A missing key reads as 0, replacing TheApplication's starting value of 1; the value is used
     * as an index into 16-entry channel lists, so it must stay in 0..15.
     */
    static void loadActiveChannel(FragmentActivity activity) {
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        int activeChannel = preferences.getInt("activeChannel", 0);
        ((TheApplication)activity.getApplication()).activeChannel = activeChannel;
    }

    /**
     * All 16 channels are read for each kind, but only channel 0's list decides whether the loaded
     * set replaces the in-memory defaults. Example: if "faderValues0" is empty, all sixteen
     * default value lists are kept even when "faderValues5" has data.
     */
    static void loadFaderSettings(FragmentActivity activity) {
        List<List<Integer>> loadedAssignments = new ArrayList<List<Integer>>(16);
        List<List<Integer>> loadedValues = new ArrayList<List<Integer>>(16);
        List<List<Integer>> loadedColors = new ArrayList<List<Integer>>(16);
        for (int i = 0; i<16; i++) {
            loadedAssignments.add(MusicUtil.loadIntList("faderAssignments"+i, activity));
            loadedValues.add(MusicUtil.loadIntList("faderValues"+i, activity));
            loadedColors.add(MusicUtil.loadIntList("faderColors"+i, activity));
        }
        // Each kind is checked and applied on its own, so stored colors can be applied while
        // assignments stay at their defaults.
        if (!loadedAssignments.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setFaderAssignments(loadedAssignments);
        }
        if (!loadedValues.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setFaderValues(loadedValues);
        }
        if (!loadedColors.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setFaderColors(loadedColors);
        }
    }

    /**
     * Same scheme as loadFaderSettings with knob keys; channel 0 again decides for every channel.
     */
    static void loadKnobSettings(FragmentActivity activity) {
        List<List<Integer>> loadedAssignments = new ArrayList<List<Integer>>(16);
        List<List<Integer>> loadedValues = new ArrayList<List<Integer>>(16);
        List<List<Integer>> loadedColors = new ArrayList<List<Integer>>(16);
        for (int i = 0; i<16; i++) {
            loadedAssignments.add(MusicUtil.loadIntList("knobAssignments"+i, activity));
            loadedValues.add(MusicUtil.loadIntList("knobValues"+i, activity));
            loadedColors.add(MusicUtil.loadIntList("knobColors"+i, activity));
        }
        if (!loadedAssignments.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setKnobAssignments(loadedAssignments);
        }
        if (!loadedValues.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setKnobValues(loadedValues);
        }
        if (!loadedColors.get(0).isEmpty()) {
            ((TheApplication)activity.getApplication()).setKnobColors(loadedColors);
        }
    }

    /**
     * apply queues the write asynchronously rather than blocking the pause.
     */
    static void saveActiveChannel(FragmentActivity activity) {
        int activeChannel = ((TheApplication)activity.getApplication()).activeChannel;
        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("activeChannel", activeChannel);
        editor.apply();
    }

    /**
     * Each channel's three fader lists are written under keys that end in the channel number, for
     * example "faderValues7" for channel 7; the lists must already exist, which
     * TheApplication.initialize ensures.
     */
    static void saveFaderSettings(FragmentActivity activity) {
        int channelCount = 16;
        int faderCount = 6;
        for (int channelNumber=0; channelNumber<channelCount; channelNumber++) {
            for (int faderNumber=0; faderNumber<faderCount; faderNumber++) {
                MusicUtil.saveIntList("faderAssignments"+channelNumber, activity, ((TheApplication)activity.getApplication()).faderAssignments.get(channelNumber));
                MusicUtil.saveIntList("faderValues"+channelNumber, activity, ((TheApplication)activity.getApplication()).faderValues.get(channelNumber));
                MusicUtil.saveIntList("faderColors"+channelNumber, activity, ((TheApplication)activity.getApplication()).faderColors.get(channelNumber));
            }
        }
    }

    /**
     * Same as saveFaderSettings for the knob lists, with 8 knobs per channel.
     */
    static void saveKnobSettings(FragmentActivity activity) {
        int channelCount = 16;
        int knobCount = 8;
        for (int channelNumber=0; channelNumber<channelCount; channelNumber++) {
            for (int knobNumber=0; knobNumber<knobCount; knobNumber++) {
                MusicUtil.saveIntList("knobAssignments"+channelNumber, activity, ((TheApplication)activity.getApplication()).knobAssignments.get(channelNumber));
                MusicUtil.saveIntList("knobValues"+channelNumber, activity, ((TheApplication)activity.getApplication()).knobValues.get(channelNumber));
                MusicUtil.saveIntList("knobColors"+channelNumber, activity, ((TheApplication)activity.getApplication()).knobColors.get(channelNumber));
            }
        }
    }
}
