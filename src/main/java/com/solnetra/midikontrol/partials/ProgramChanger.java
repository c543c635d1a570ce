/*
 * Keeps the program spinner, the two step buttons and TheApplication.selectedProgram in agreement.
 * initView inflates the layout, binds the buttons and then builds the spinner, setting the stored
 * program as its starting selection before the selection listener is attached. The buttons clamp,
 * store and move the spinner. Only the spinner's selection callback stores the position again and
 * calls the ProgramChangeListener.
 */
package com.solnetra.midikontrol.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.MusicUtil;

import java.util.List;

/**
 * A compound view that picks a MIDI program number from 0 to 127, kept in
 * TheApplication.selectedProgram. There is no purchase limit. The context must be a FragmentActivity.
 */
public class ProgramChanger extends LinearLayout {
    View programView;
    Button decrementButton;
    Button incrementButton;
    Spinner programSpinner;
    Context context;
    private ProgramChangeListener programChangeListener;

    @SuppressWarnings({"unused", "unused"})
    public ProgramChanger(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings({"unused", "unused"})
    public ProgramChanger(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // lookups below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.program_changer, this);
        programView = findViewById(R.id.programChanger);
        TextView text = programView.findViewById(R.id.programChangeText);
        final FragmentActivity activity = (FragmentActivity) context;
        text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf"));
        decrementButton = programView.findViewById(R.id.decrementButton);
        incrementButton = programView.findViewById(R.id.incrementButton);
        programSpinner = programView.findViewById(R.id.programChangerSpinner);
        bindButtons();
        setupSpinner();
    }

    public void onDecrementClick(View view) {
        final FragmentActivity activity = (FragmentActivity) context;
        // Steps down by one, clamped at 0: 10 gives 9, and 0 stays 0.
        int program = Math.max(((TheApplication) activity.getApplication()).selectedProgram - 1, 0);
        ((TheApplication) activity.getApplication()).selectedProgram = program;
        // When the position changes, the spinner's selection callback stores it again and notifies
        // the listener; this method does not call the listener itself.
        programSpinner.setSelection(program);
    }

    public void setupSpinner() {
        final FragmentActivity activity = (FragmentActivity) context;
        // One Typeface is created here and shared by every row the adapter builds.
        final Typeface fontFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf");
        // Position and program are the same number throughout this class, so the list has to start
        // at 0 for position n to show n.
        List<Integer> octaveRange = MusicUtil.rangeList(0, 127);
        // An ArrayAdapter built with only a layout id expects that layout's root to be a TextView,
        // which is what makes the casts in both overrides hold.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
                context,
                R.layout.spinner_unopened,
                octaveRange) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(fontFace);
                return view;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(fontFace);
                return view;
            }
        };
        // The closed spinner uses spinner_unopened and the open list uses spinner_dropdown_item;
        // both pass through the typeface overrides.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        programSpinner.setAdapter(adapter);
        programSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        int program = ((TheApplication) activity.getApplication()).selectedProgram;
        // There is no range check here: the stored value is used directly as the position.
        programSpinner.setSelection(program);
        programSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((TheApplication) activity.getApplication()).selectedProgram = position;
                if (programChangeListener != null) programChangeListener.onProgramChange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void onIncrementClick(View view) {
        final FragmentActivity activity = (FragmentActivity) context;
        // Steps up by one, clamped at 127: 126 gives 127, and 127 stays 127.
        int program = Math.min(((TheApplication) activity.getApplication()).selectedProgram + 1, 127);
        ((TheApplication) activity.getApplication()).selectedProgram = program;
        programSpinner.setSelection(program);
    }

    public void bindButtons() {
        decrementButton.setOnClickListener(this::onDecrementClick);
        incrementButton.setOnClickListener(this::onIncrementClick);
    }

    /**
     * Only one listener is kept, and the callback checks for null, so passing null stops
     * notifications.
     */
    public void setProgramChangeListener(ProgramChangeListener programChangeListener) {
        this.programChangeListener = programChangeListener;
    }

}
