/*
 * Provides a transparent text view that calls ModeChangeListener.onModeChange with no arguments
 * when tapped. It keeps no mode of its own, so the listener decides what a tap changes.
 */
package com.solnetra.midikontrol.partials;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ModeSelector extends TextView implements View.OnClickListener {
    private ModeChangeListener modeChangeListener;

    @SuppressWarnings({"unused", "unused"})
    public ModeSelector(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("unused")
    public ModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setBackgroundColor(Color.parseColor("#00000000"));
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (modeChangeListener != null) modeChangeListener.onModeChange();
    }

    /**
     * Only one listener is kept; until one is set, or after null is passed, taps do nothing.
     */
    public void setModeChangeListener(ModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }
}
