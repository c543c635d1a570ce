/*
 * Play-mode screen: builds a four-by-two grid of KnobView controls, each set up with the
 * controller number the application has stored for its index. Turning a knob sends a MIDI control
 * change on the application's active channel, shows the controller number and value, and saves the
 * value. A channel change reloads each knob's assignment, value and color from the application.
 * The mode selector opens the setup screen when the app is purchased and shows an upgrade dialog
 * when it is not. Views are found in onCreateView, the grid is filled in onActivityCreated, and
 * onDestroyView drops every reference again.
 */
package com.solnetra.midikontrol.knob;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.partials.ChannelChangeListener;
import com.solnetra.midikontrol.partials.ChannelSelector;
import com.solnetra.midikontrol.partials.ModeChangeListener;
import com.solnetra.midikontrol.partials.ModeSelector;

public class KnobPlayFragment extends Fragment implements KnobListener, ModeChangeListener, ChannelChangeListener {

    private TextView controllerNumberView, controllerValueView;

    private KnobView[] knobs;

    private MidiCommander midiOutput;

    private ModeSelector modeSelector;

    private GridLayout knobGrid;

    private MainActivity activity;

    private ChannelSelector channelSelector;

    private View rootView;

    /**
     * Only finds views and registers listeners here; the knobs are built in onActivityCreated,
     * once the activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_knob, container, false);
        this.controllerNumberView = this.rootView.findViewById(R.id.controllerNumber);
        this.controllerValueView = this.rootView.findViewById(R.id.controllerValue);

        this.channelSelector = this.rootView.findViewById(R.id.channelGroup);
        this.channelSelector.setChannelChangeListener(this);

        this.modeSelector = this.rootView.findViewById(R.id.modeSelector);
        this.modeSelector.setModeChangeListener(this);
        this.modeSelector.setText(R.string.play_mode);

        return this.rootView;
    }

    /**
     * Fails at once with a RuntimeException if the host activity does not implement the marker
     * interface below.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure the activity implements the correct interface
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener =
                    (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This interface is used to make sure the enclosing activity knows what to do.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * The host must be a MainActivity. applyTypeface runs after activity is set, because it loads
     * the font through the activity's assets.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        this.activity = (MainActivity) getActivity();

        applyTypeface();

        this.midiOutput = ((TheApplication)activity.getApplication()).getMidiSender();

        this.knobGrid = this.rootView.findViewById(R.id.knob_grid);

        this.knobGrid.setColumnCount(4);
        this.knobGrid.setRowCount(2);
        this.knobs = new KnobView[8];

        final int cols = 4;
        final int rows = 2;

        for (int i = 0; i < rows; i++){
            for (int j = 0; j < cols; j++) {
                // Indexes knobs row by row: row 1, column 2 gives 6, matching the index the
                // application uses for assignments.
                int knobNumber = (i * cols) + j;
                int controllerNumber = ((TheApplication) activity.getApplication()).getKnobAssignment(knobNumber);
                KnobView knobView = new KnobView(getContext(), knobNumber, controllerNumber);
                knobView.setKnobListener(this);
                this.knobs[knobNumber] = knobView;
                this.knobGrid.addView(knobView);
            }
        }

        ViewTreeObserver vto = this.knobGrid.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // onDestroyView sets knobGrid to null, but the listener is never removed, so later
                // layout passes must skip the sizing.
                if (knobGrid != null) {
                    int layoutWidth = knobGrid.getWidth();
                    int layoutHeight = knobGrid.getHeight();
                    int cols = knobGrid.getColumnCount();
                    int rows = knobGrid.getRowCount();
                    // Knobs stay square, sized by the tighter of the two cell dimensions: an
                    // 800×400 grid gives min(200, 200) = 200, and 1000×400 gives min(250, 200) =
                    // 200. Subtracting 2 leaves room for the 1-pixel margins on each side.
                    int knobLength = Math.min(layoutWidth / cols, layoutHeight / rows);

                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            int knobNumber = (i * cols) + j;
                            GridLayout.LayoutParams knobLp = (GridLayout.LayoutParams) knobs[knobNumber].getLayoutParams();
                            knobLp.width = knobLp.height = knobLength - 2;
                            knobLp.setMargins(1, 1, 1, 1);
                            knobs[knobNumber].setLayoutParams(knobLp);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads every value by knob index from the application, so knobs must be built; after
     * onDestroyView this listener has already been removed.
     */
    @Override
    public void onChannelChange(int channel) {
        for (int i = 0; i < this.knobs.length; i++){
            KnobView knobView = this.knobs[i];
            int controllerNumber = ((TheApplication)activity.getApplication()).getKnobAssignment(i);
            knobView.setControllerNumber(controllerNumber);
            knobView.setValue(((TheApplication) activity.getApplication()).getKnobValue(i));
            knobView.setColor(((TheApplication) activity.getApplication()).getKnobColor(i));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before the fields are nulled, so no selector callback can reach
        // the cleared knobs or activity.
        this.channelSelector.setChannelChangeListener(null);
        this.modeSelector.setModeChangeListener(null);
        this.controllerNumberView = null;
        this.controllerValueView = null;
        this.knobs = null;
        this.knobGrid = null;
        this.midiOutput = null;
        this.modeSelector = null;
        this.channelSelector = null;
        this.activity = null;
        this.rootView = null;
    }

    /**
     * The channel is read at send time, so a knob always uses the channel active at that moment.
     * The value is sent first, then shown, then saved under its knob index.
     */
    @Override
    public void onKnobMoved(int value, int controllerNumber, int knobNumber) {
        int channel = ((TheApplication)activity.getApplication()).activeChannel;

        this.midiOutput.sendControlChange(channel, controllerNumber, value);

        this.controllerNumberView.setText(String.valueOf(controllerNumber));
        this.controllerValueView.setText(String.valueOf(value));

        ((TheApplication)activity.getApplication()).setKnobValue(knobNumber, value);

    }

    /**
     * Needs both rootView and activity, so it can only run from onActivityCreated on. The same
     * typeface is applied to the labels and to the values.
     */
    private void applyTypeface(){
        TextView c_n_text = rootView.findViewById(R.id.controllerNumberText);
        TextView c_n_value = rootView.findViewById(R.id.controllerNumber);
        TextView c_v_text = rootView.findViewById(R.id.controllerValueText);
        TextView c_v_value = rootView.findViewById(R.id.controllerValue);
        TextView m_text = rootView.findViewById(R.id.modeValueText);
        TextView m_value = rootView.findViewById(R.id.modeSelector);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),TheApplication.XOLONIUM_REGULAR_PATH);

        c_n_text.setTypeface(typeface);
        c_n_value.setTypeface(typeface);
        c_v_text.setTypeface(typeface);
        c_v_value.setTypeface(typeface);
        m_text.setTypeface(typeface);
        m_value.setTypeface(typeface);
    }

    @Override
    public void onModeChange() {
        // Setup mode is a paid feature. Without a purchase the fragment stays and only the upgrade
        // dialog is shown.
        if (!activity.isPurchased()) {
            activity.showUpgradeDialog();
        } else {

            KnobSetupFragment knobSetupFragment = new KnobSetupFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, knobSetupFragment);
            fragmentTransaction.commit();
        }
    }



}
