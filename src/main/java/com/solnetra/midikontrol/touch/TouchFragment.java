/*
 * Shows a grid of XY touch pads, 1, 2 or 4 of them, with the count kept in the application, and
 * turns each touch into MIDI on the application's active channel. Each pad calls onPadTouched with
 * its two values and a stream number for each axis; stream 0 sends pitch bend and any other number
 * sends that control change, unless the axis is muted by its button. Changing the pad count stores
 * the new columns and rows in the application and replaces this fragment with a fresh one, which
 * rebuilds the grid from them. The settings button, and any pad count above one, lead to the
 * upgrade dialog unless the activity reports a purchase.
 */
package com.solnetra.midikontrol.touch;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.spinner.ItemSpinnerAdapter;
import com.solnetra.midikontrol.spinner.SpinnerItem;

import java.util.ArrayList;

public class TouchFragment extends Fragment implements TouchListener {
    /**
     * The adapter is static, so one adapter is shared across instances; each call to
     * setupPadCountSpinner replaces it.
     */
    private static ItemSpinnerAdapter padCountAdapter;
    public TouchPad pads[];
    ArrayList<SpinnerItem> padCountOptions;
    private GridLayout grid;
    private MainActivity activity;
    private Context context;
    private MidiCommander midiSender;
    /**
     * Both mutes start false in onActivityCreated and are not kept when the fragment is replaced.
     */
    private boolean muteX, muteY;
    private Button muteXButton, muteYButton;
    private View rootView;
    private Button xyPadSettingsButton;
    private Spinner padCountSpinner;
    /**
     * This needs rootView, activity and xyPadSettingsButton to be set, so it runs after
     * onCreateView and after activity is assigned.
     */
    private void applyFont(){
        TextView xyPadSettingsTv  = rootView.findViewById(R.id.xyPadSettingsText);
        TextView padCountChooser  = rootView.findViewById(R.id.numberOfPadsChooserTv);
        String fontPath           = "fonts/Xolonium-Regular.otf";
        Typeface typeface         = Typeface.createFromAsset(activity.getAssets(), fontPath);
        xyPadSettingsTv.setTypeface(typeface);
        padCountChooser.setTypeface(typeface);
        xyPadSettingsButton.setTypeface(typeface);
    }
    public interface TouchHost{}

    public TouchFragment() {
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView           = inflater.inflate(R.layout.fragment_touch, container, false);
        xyPadSettingsButton = rootView.findViewById(R.id.xyPadSettingsBtn);
        padCountSpinner     = rootView.findViewById(R.id.numberOfPadsChooserSpinner);
        muteXButton         = rootView.findViewById(R.id.muteXBtn);
        muteYButton         = rootView.findViewById(R.id.muteYBtn);
        return rootView;
    }

    @Override
    public void onPadTouched(float x, float y, int xStream, int yStream, long when) {
        // The channel is read on every touch, so a change made elsewhere applies to the next
        // event.
        int channel = ((TheApplication)activity.getApplication()).activeChannel;
        // A 0..127 value bends in the 14-bit range, where 64 is the centre, 8192.
        if(!muteX){
            // The float is truncated to an int; for example, 64.9 becomes 64, which bends to
            // 64*128 = 8192, and 127 gives 16256.
            int xValue = (int)x;
            if(xStream == 0){
                midiSender.sendPitchBend(channel, xValue * 128);
            }else{
                // Control changes carry the pad's timestamp; pitch bend is sent without it.
                midiSender.sendControlChangeAt(channel, xStream, xValue, when);
            }
        }
        if(!muteY){
            int yValue = (int)y;
            if(yStream == 0){
                midiSender.sendPitchBend(channel, yValue * 128);
            }else{
                midiSender.sendControlChangeAt(channel, yStream, yValue, when);
            }
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        // The host must implement TouchHost, or attaching throws a RuntimeException.
        if (context instanceof TouchHost) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * The click calls openSettings on the fragment passed in.
     */
    public void bindSettingsButton(Button button, final TouchFragment fragment){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openSettings();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The host must be a MainActivity, because this cast, openSettings and the spinner all use
        // its purchase check.
        activity               = (MainActivity) getActivity();
        TheApplication app     = ((TheApplication)activity.getApplication());
        midiSender             = app.getMidiSender();
        muteX                  = false;
        muteY                  = false;
        // These setup calls need the views found in onCreateView and the activity set just above.
        setupMuteX();
        setupMuteY();
        applyFont();
        setupPadCountSpinner();
        bindSettingsButton(xyPadSettingsButton, this);

        grid                   = rootView.findViewById(R.id.touch_grid);
        int columns            = ((TheApplication)activity.getApplication()).touchPadColumns;
        int rows               = ((TheApplication)activity.getApplication()).touchPadRows;
        grid.setColumnCount(columns);
        grid.setRowCount(rows);
        // There is one pad per cell, filled in row-major order; for example, in a 2 by 2 grid, row
        // 1, column 0 is index 2.
        pads  = new TouchPad[columns * rows];

        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < columns; ++col)
            {
                int index = row * columns + col;
                // Each pad gets its column, row and index, and reports touches to this fragment.
                TouchPad pad = new TouchPad(this.getContext(), col, row, index);
                pad.setOnViewTouchedListener(this);
                pads[index] = pad;
                grid.addView(pad);
            }
        }

        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int parentWidth   = grid.getWidth();
                int parentHeight  = grid.getHeight();
                int columns       = grid.getColumnCount();
                int rows          = grid.getRowCount();

                // Integer division splits the grid; for example, 1080 by 1500 px with 2 columns
                // and 2 rows gives cells of 540 by 750 px.
                int cellWidth = parentWidth / columns;
                int cellHeight = parentHeight /rows;

                for (int row = 0; row < rows; ++row)
                {
                    for (int col = 0; col < columns; ++col)
                    {
                        int index = row * columns + col;
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams)pads[index].getLayoutParams();
                        // A pad plus its 20 px margins on both sides fills its cell exactly:
                        // 540-40 = 500 px wide.
                        params.width  = (cellWidth - 40);
                        params.height = (cellHeight - 40);
                        params.setMargins(20, 20, 20, 20);
                        // The pad is given its new size, height first, before the params are
                        // applied.
                        pads[index].setRange(params.height, params.width);
                        pads[index].setLayoutParams(params);

                    }
                }
            }
        });
    }

    public void openSettings(){
        // Without a purchase the settings screen is never opened and the dialog is shown instead.
        if(!activity.isPurchased()){
            activity.showUpgradeDialog();
        }else {
            // Replacing the container removes this fragment, so onDestroyView runs and clears
            // rootView.
            Fragment fragment = new TouchSettingsFragment();
            FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
            int containerId = R.id.fragment_container;
            fragmentTransaction.replace(containerId, fragment);
            fragmentTransaction.commit();
        }
    }

    public void setupPadCountSpinner(){

        padCountOptions = new ArrayList<>();
        padCountOptions.add(new SpinnerItem("1", true));
        padCountOptions.add(new SpinnerItem("2", false));
        padCountOptions.add(new SpinnerItem("4", false));

        padCountAdapter =  new ItemSpinnerAdapter(padCountOptions, activity.getBaseContext(), activity);
        padCountSpinner.setAdapter(padCountAdapter);
        padCountSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        // Maps the stored pad count to a spinner position: 2 pads gives 1, 4 gives 2, and any
        // other count, including 1, gives 0.
        int pads = ((TheApplication)activity.getApplication()).touchPadColumns * ((TheApplication)activity.getApplication()).touchPadRows;
        int currentPad = 0;
        switch(pads){
            case 2:
                currentPad = 1;
                break;
            case 4:
                currentPad = 2;
                break;
        }
        // Passing false turns off the selection animation.
        padCountSpinner.setSelection(currentPad, false);
        padCountSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Without a purchase only position 0, one pad, is applied; any other
                        // position shows the dialog and leaves the spinner where the user put it.
                        if(!activity.isPurchased()  && position > 0) {
                            activity.showUpgradeDialog();
                        }else {
                            // Positions map to grids: 0 gives 1 by 1, 1 gives 2 columns by 1 row,
                            // and 2 gives 2 by 2.
                            int columns = 1, rows = 1;
                            switch (position) {
                                case 1:
                                    columns = 2;
                                    break;
                                case 2:
                                    columns = 2;
                                    rows = 2;
                                    break;
                            }

                            ((TheApplication)activity.getApplication()).touchPadColumns = columns;
                            ((TheApplication)activity.getApplication()).touchPadRows = rows;

                            // A new TouchFragment reads the stored columns and rows in
                            // onActivityCreated, so replacing this one is how the grid gets
                            // rebuilt; commitAllowingStateLoss lets the change go through even
                            // after the activity's state has been saved.
                            Fragment fragment       = new TouchFragment();
                            FragmentTransaction fragmentTransaction = TouchFragment.this.getFragmentManager().beginTransaction();
                            int containerId         = R.id.fragment_container;
                            fragmentTransaction.replace(containerId, fragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

    }
    public void setupMuteX(){
        muteXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mute and sets the icon and text colour to match: the silent
                // icon and red when muted, the normal icon and text colour when not.
                muteX = !muteX;
                if(muteX) {
                    muteXButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_lock_silent_mode, null), null, null, null);
                    muteXButton.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                }
                else {
                    muteXButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_lock_silent_mode_off, null), null, null, null);
                    muteXButton.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                }
            }
        });
    }

    public void setupMuteY(){
        muteYButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same as the X button, but for the Y axis.
                muteY = !muteY;
                if(muteY){
                    muteYButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_lock_silent_mode, null), null, null, null);
                    muteYButton.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                }
                else {
                    muteYButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_lock_silent_mode_off, null), null, null, null);
                    muteYButton.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                }
            }
        });
    }

}
