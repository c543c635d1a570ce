/*
 * Builds the settings screen: a spinner that chooses the MIDI manufacturer name stored in the
 * application, a checkbox for vibrate-on-touch, and a text field that takes an unlock code.
 * onCreateView looks up the views, then onActivityCreated fills the spinner, wires the controls
 * and applies the font, in that order; each of these steps reads the activity field or rootView,
 * so none can run earlier. Choices go straight to the application object or, for the code, to
 * shared preferences, and a toast confirms each change.
 */
package com.solnetra.midikontrol.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    private TextView label1, label2, label3;
    private CheckBox vibrateCheckBox;
    private Spinner deviceSpinner;
    private EditText couponField;
    private FragmentActivity activity;
    private String fontPath;
    private Typeface typeface;
    private List<String> deviceNames;
    private View rootView;

    public interface SettingsHost {
    }

    public SettingsFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_settings, container, false);
        vibrateCheckBox = rootView.findViewById(R.id.shouldVibrateOnTouch);
        deviceSpinner = rootView.findViewById(R.id.midi_devices_spinner);
        couponField = (EditText) rootView.findViewById(R.id.unlock_coupon_et);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before the three calls below, because each of them reads it.
        activity = getActivity();
        loadMidiDevices();
        setupControls();
        applyFont();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)  {
        super.onSaveInstanceState(savedInstanceState);

    }

    public void loadMidiDevices(){
        String deviceName;
        // The list is rebuilt on every call and a new adapter is set, so calling this again
        // replaces the spinner's items rather than adding to them.
        this.deviceNames = new ArrayList<>();
        MidiManager m = (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);
        MidiDeviceInfo[] infos = m.getDevices();
        String defaultMfg = ((TheApplication)activity.getApplication()).defaultMidiManufacturer;
        // The current default comes first, so the spinner starts on it; device names are not
        // checked for duplicates, so the list can repeat it.
        deviceNames.add(defaultMfg);

        for (MidiDeviceInfo info : infos) {
            Bundle properties = info.getProperties();
            // A device with no manufacturer property adds an empty string, which keeps one entry
            // per device after the first.
            deviceName = properties.getCharSequence(MidiDeviceInfo.PROPERTY_MANUFACTURER, "").toString();
            deviceNames.add(deviceName);
        }
        //loading devices
        ArrayAdapter<String> deviceArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_unopened, deviceNames);
        deviceSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        deviceSpinner.setAdapter(deviceArrayAdapter);
        deviceArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        deviceSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The item's text is what gets stored, so choosing position 0 stores the
                        // current default again.
                        String deviceName = parent.getItemAtPosition(position).toString();
                        ((TheApplication)activity.getApplication()).setDefaultMidiManufacturer(deviceName);
                        Toast.makeText(activity, "MIDI device updated", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

    }

    public void setupControls(){
        //setting vibrate on or off based on midiSender status
        boolean isTouchVibrateEnabled = ((TheApplication)activity.getApplication()).getMidiSender().isVibrateOnSend();
        this.vibrateCheckBox.setChecked(isTouchVibrateEnabled);

        //setting up on/off callback for vibration
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((TheApplication)activity.getApplication()).setShouldVibrateOnTouch(isChecked);
                Toast.makeText(activity, "Vibrate preferences updated", Toast.LENGTH_SHORT).show();
            }
        });

        //setting up coupon txt field
        couponField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Done, Go or Search action, or an Enter key-down event;
                // anything else returns false and leaves the key to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    // Shift+Enter is not treated as a submit, so it falls through to return false.
                    if (event == null || !event.isShiftPressed()) {
                        String input = v.getText().toString();
                        // Surrounding spaces are ignored, but the comparison is case-sensitive.
                        boolean isValidCoupon = input.trim().equals("PROMO_CODE");
                        String message           = "Invalid promocode";

                        if(isValidCoupon){
                            SharedPreferences prefs  = activity.getApplicationContext().getSharedPreferences("AppPreferences", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isAppPurchased", true);
                            // commit writes the flag synchronously, and this method changes only
                            // the stored preference, so the message asks for a restart.
                            editor.commit();
                            message = "Upgraded to premium. Please close and restart the app ";
                        }
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Loads the font from assets and sets it on the three labels and the code field; rootView must
     * already be inflated.
     */
    public void applyFont(){
        fontPath  = "fonts/Xolonium-Regular.otf";
        typeface  = Typeface.createFromAsset(activity.getAssets(), fontPath);

        label1 = rootView.findViewById(R.id.tv1);
        label2 = rootView.findViewById(R.id.tv2);
        label3 = rootView.findViewById(R.id.tv3);

        label1.setTypeface(typeface);
        label2.setTypeface(typeface);
        label3.setTypeface(typeface);
        couponField.setTypeface(typeface);
    }
}
