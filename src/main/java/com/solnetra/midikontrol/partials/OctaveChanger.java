/*
 * Builds a compound view that picks an octave from 0 to 9 and keeps it in
 * TheApplication.touchPadCount, stored directly as the spinner position. initView inflates the
 * layout, wires the step buttons and then fills the spinner. The step buttons only clamp, store
 * and move the spinner; the purchase check and the OctaveChangeListener call live in the spinner's
 * selection callback. The context must be a MainActivity.
 */
package com.solnetra.midikontrol.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.spinner.ItemSpinnerAdapter;
import com.solnetra.midikontrol.spinner.SpinnerItem;

import java.util.ArrayList;

public class OctaveChanger extends LinearLayout {
    /**
     * Static, so it is shared by every instance; each setupSpinner call replaces it with the
     * adapter of the newest spinner.
     */
    private static ItemSpinnerAdapter adapter;
    View octaveView;
    Button decrementButton;
    Button incrementButton;
    Spinner octaveSpinner;
    ArrayList<SpinnerItem> octaves;
    Context context;
    private OctaveChangeListener octaveChangeListener;

    @SuppressWarnings({"unused", "unused"})
    public OctaveChanger(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings({"unused", "unused"})
    public OctaveChanger(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.octave_changer, this);
        octaveView = findViewById(R.id.octaveChanger);
        TextView text = octaveView.findViewById(R.id.octaveChangeText);
        final FragmentActivity activity = (FragmentActivity) context;
        text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf"));
        decrementButton = octaveView.findViewById(R.id.decrementButton);
        incrementButton = octaveView.findViewById(R.id.incrementButton);
        octaveSpinner = octaveView.findViewById(R.id.octaveChangerSpinner);
        bindButtons();
        setupSpinner();
    }

    public void onDecrementClick(View view) {
        final FragmentActivity activity = (FragmentActivity) context;
        // Steps down by one, clamped at 0: 4 gives 3, and 0 stays 0. The value is stored before
        // the spinner moves, with no purchase check here.
        int octave = Math.max(((TheApplication) activity.getApplication()).touchPadCount - 1, 0);
        ((TheApplication) activity.getApplication()).touchPadCount = octave;
        // When the position changes, the spinner's selection callback runs the purchase check and
        // the listener call; at 0 the position does not change, so nothing is reported.
        octaveSpinner.setSelection(octave);
    }

    public void setupSpinner() {
        final FragmentActivity activity = (FragmentActivity) context;
        final MainActivity main = (MainActivity) context;
        // The labels equal their indices, so position n shows "n".
        String[] octaveRange = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        octaves = new ArrayList<>();
        // only the first four octaves are available without a purchase
        for (int i = 0; i < octaveRange.length; i++) {
            octaves.add(new SpinnerItem(octaveRange[i], i < 4));
        }
        adapter = new ItemSpinnerAdapter(
                octaves,
                context,
                main);
        octaveSpinner.setAdapter(adapter);
        octaveSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        int octave = ((TheApplication) activity.getApplication()).touchPadCount;
        // Without a purchase, a stored octave above 3 opens at position 0; for example, stored 7
        // shows "0". The field is not rewritten here.
        if (!main.isPurchased() && octave > 3) {
            octave = 0;
        }
        octaveSpinner.setSelection(octave);
        octaveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final MainActivity main = (MainActivity) context;
                // Without a purchase, positions 0 to 4 are stored and reported, and positions 5 to
                // 9 open the upgrade dialog instead.
                if (!main.isPurchased() && position > 4) {
                    main.showUpgradeDialog();
                } else {
                    ((TheApplication) main.getApplication()).touchPadCount = position;
                    if (octaveChangeListener != null) {
                        octaveChangeListener.onOctaveChange(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void onIncrementClick(View view) {
        final FragmentActivity activity = (FragmentActivity) context;
        // Steps up by one, clamped at 9: 8 gives 9, and 9 stays 9. As with decrement, the purchase
        // check happens only in the selection callback.
        int octave = Math.min(((TheApplication) activity.getApplication()).touchPadCount + 1, 9);
        ((TheApplication) activity.getApplication()).touchPadCount = octave;
        octaveSpinner.setSelection(octave);
    }

    public void bindButtons() {
        decrementButton.setOnClickListener(this::onDecrementClick);
        incrementButton.setOnClickListener(this::onIncrementClick);
    }

    /**
     * Only one listener is kept, and the callback checks for null, so passing null stops
     * notifications.
     */
    public void setOctaveChangeListener(OctaveChangeListener octaveChangeListener) {
        this.octaveChangeListener = octaveChangeListener;
    }


}
