/*
 * Setup-mode screen over the same layout as play mode: a four-by-two grid where each cell holds a
 * KnobSpinner for picking that knob's controller number, above a background image. The spinners
 * save the choices to the application themselves. This fragment builds the cells, sizes them after
 * layout, reselects every spinner from the stored assignments on a channel change, and switches
 * back to play mode on a mode change. Listeners are registered in onCreateView and cleared in
 * onDetach.
 */
package com.solnetra.midikontrol.knob;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.partials.ChannelChangeListener;
import com.solnetra.midikontrol.partials.ChannelSelector;
import com.solnetra.midikontrol.partials.ModeChangeListener;
import com.solnetra.midikontrol.partials.ModeSelector;

public class KnobSetupFragment extends Fragment implements ChannelChangeListener, ModeChangeListener {

    /**
     * One vertical cell per knob, indexed by knob number; onChannelChange looks up each spinner
     * through it.
     */
    public LinearLayout[] knobLayouts;

    FragmentActivity activity;

    ModeSelector modeSelector;

    ChannelSelector channelSelector;

    GridLayout knobGrid;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_knob, container, false);

        channelSelector = rootView.findViewById(R.id.channelGroup);
        // The listeners registered here are cleared again in onDetach.
        channelSelector.setChannelChangeListener(this);

        modeSelector = rootView.findViewById(R.id.modeSelector);
        modeSelector.setModeChangeListener(this);
        modeSelector.setText(R.string.edit_mode);

        return rootView;

    }

    /**
     * Same host check as the play screen: without the marker interface, attaching throws.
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
     * rootView from onCreateView must exist here, as the grid is found through it.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        activity = getActivity();

        this.knobGrid = rootView.findViewById(R.id.knob_grid);

        // 4 columns x 2 rows = 8 cells, matching knobLayouts. knobNumber = i*4 + j numbers them
        // row by row, so row 1, column 2 gives 6.
        this.knobGrid.setColumnCount(4);
        this.knobGrid.setRowCount(2);
        this.knobLayouts = new LinearLayout[8];

        final int cols = 4;
        final int rows = 2;


        for (int i = 0; i < rows; i++){
            for (int j = 0; j < cols; j++) {
                int knobNumber = (i * cols) + j;

                // The stored assignment becomes the spinner's first selection for this cell.
                int controllerNumber = ((TheApplication) activity.getApplication()).getKnobAssignment(knobNumber);
                KnobSpinner knobSpinner = new KnobSpinner(this.getContext(), knobNumber, controllerNumber);

                ImageView imageHolder = new ImageView(this.getContext());
                imageHolder.setImageResource(R.drawable.knob_bg_grad);

                // onChannelChange finds the spinner through this tag. The ImageView has none.
                knobSpinner.setTag(1);

                LinearLayout knobLayout = new LinearLayout(this.getContext());
                knobLayout.setOrientation(LinearLayout.VERTICAL);
                knobLayout.addView(knobSpinner);
                knobLayout.addView(imageHolder);

                this.knobLayouts[knobNumber] = knobLayout;

                this.knobGrid.addView(knobLayout);
            }
        }

        // Unlike the play screen, cells fill the whole grid cell and are not made square: a
        // 1000×400 grid gives 250×200 cells, shrunk to 240×190 to fit the 5-pixel margins.
        ViewTreeObserver vto = this.knobGrid.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layoutWidth = knobGrid.getWidth();
                int layoutHeight = knobGrid.getHeight();
                int cols = knobGrid.getColumnCount();
                int rows = knobGrid.getRowCount();
                int knobWidth = layoutWidth / cols;
                int knobHeight = layoutHeight / rows;

                for (int i = 0; i < rows; i++){
                    for (int j = 0; j < cols; j++) {
                        int knobNumber = (i * cols) + j;
                        GridLayout.LayoutParams knobLp = (GridLayout.LayoutParams)knobLayouts[knobNumber].getLayoutParams();
                        knobLp.width = knobWidth - 10;
                        knobLp.height = knobHeight - 10;
                        knobLp.setMargins(5,5,5,5);
                        knobLayouts[knobNumber].setLayoutParams(knobLp);
                    }
                }
            }
        });
    }

    @Override
    public void onChannelChange(int channel) {
        for (int i = 0; i < this.knobLayouts.length; i++){
            LinearLayout knobLayout = this.knobLayouts[i];
            // The Integer tag is matched with equals, so the lookup finds the KnobSpinner tagged 1
            // in each cell.
            KnobSpinner knobSpinner = knobLayout.findViewWithTag(1);
            int controllerNumber = ((TheApplication)activity.getApplication()).getKnobAssignment(i);
            // The assignment doubles as the spinner position, the same way the spinner is first
            // set up.
            knobSpinner.setSelection(controllerNumber);
        }
    }

    /**
     * Only the selector listeners are cleared; the other fields keep their views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.channelSelector.setChannelChangeListener(null);
        this.modeSelector.setModeChangeListener(null);
    }

    @Override
    public void onModeChange() {
        // Going back to play mode needs no purchase check; the container's fragment is simply
        // replaced.
        KnobPlayFragment knobPlayFragment = new KnobPlayFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, knobPlayFragment);
        fragmentTransaction.commit();
    }
}
