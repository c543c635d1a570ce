/*
 * Drop-down for one knob slot whose choices come from MusicUtil.rangeList(0, 127) and are shown as
 * numbers. The constructor stores the slot and start value and then builds the adapter. Each
 * selection is parsed back to an int and saved as that slot's knob assignment in the application.
 */
package com.solnetra.midikontrol.knob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class KnobSpinner extends Spinner {

    Context context;
    /**
     * Knob index under which selections are saved.
     */
    int slot;
    /**
     * Used as the first selected position, so it is read as a list index as well as a controller
     * number.
     */
    int initialValue;

    public KnobSpinner(Context context, int slot, int initialValue) {
        super(context);
        this.context = context;
        this.slot = slot;
        this.initialValue = initialValue;
        configureSpinner();
    }

    private void configureSpinner() {

        List<Integer> options = MusicUtil.rangeList(0, 127);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>
                (this.context, R.layout.spinner_unopened, options);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.setAdapter(adapter);

        this.setBackgroundResource(R.drawable.icons_dropdown);

        // Sets the start position before the listener is attached.
        this.setSelection(initialValue);
        this.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Turns the item's text back into an int and saves it for this slot. The context
                // must be a FragmentActivity to reach the application.
                int content = Integer.valueOf(parent.getItemAtPosition(pos).toString());
                ((TheApplication) ((FragmentActivity) context).getApplication()).setKnobAssignment(slot, content);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    private int getControllerNumber(){
        return this.initialValue;
    }
}
