/*
 * A SeekBar turned into a vertical MIDI fader with a 0–127 range, whose start value and thumb
 * color come from the application's per-slot storage. The bar is drawn rotated: onMeasure and
 * onSizeChanged swap width and height, and onDraw rotates and shifts the canvas before the base
 * class paints. Drag moves reach onTouchEvent, which works out progress from the touch height and
 * reports it to both the seek listener and the fader listener. A double tap opens a color picker
 * that saves the new color for the slot. setOnSeekBarChangeListener must be called before any
 * touch or setProgressAndThumb call, because both use the stored listener without a null check.
 */
package com.solnetra.midikontrol.fader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.partials.ColorPicker;

@SuppressLint("AppCompatCustomView")
public class FaderView extends SeekBar{

    /**
     * Holds the listener that this class calls itself, because the override of
     * setOnSeekBarChangeListener never passes it to the base SeekBar.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;
    private FaderListener faderListener;
    private GestureDetector gestureDetector;
    /**
     * Last progress sent to seekListener, so onProgressChanged fires only when the value really
     * changes.
     */
    private int lastProgress = 0,
    controllerNumber,
    slot,
    color = 0x7D4DEE;

    /**
     * Kept so onDraw can tint the same drawable that was passed to setThumb.
     */
    private Drawable thumb;

    private Paint paint;
    private Context context;

    public FaderView(Context context, int slot, int controllerNumber) {
        super(context);
        this.context = context;
        this.slot = slot;
        this.controllerNumber = controllerNumber;
        configureView();
        setupGestures();
    }

    /**
     * The context must be a FragmentActivity, because the chosen color is saved through its
     * application under this fader's slot as well as kept in the field.
     */
    private void openColorPicker(){
        ColorPicker colorPicker = new ColorPicker(context, this.color, new ColorPicker.ColorPickerListener() {
            @Override
            public void onCancel(ColorPicker colorPicker) {

            }

            @Override
            public void onColorSelected(ColorPicker colorPicker, int newColor) {
                color = newColor;
                ((TheApplication) ((FragmentActivity) context).getApplication()).setFaderColor(slot, newColor);
            }
        });
        colorPicker.show();
    }

    /**
     * onDown returns true so the detector gets the rest of the gesture and can recognise the
     * double tap that opens the color picker.
     */
    private void setupGestures(){
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                openColorPicker();
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
    }

    private int getControllerNumber(){
        return this.controllerNumber;
    }

    protected void configureView() {
        // Minimum size of 1 lets the grid or parent layout set the real size freely.
        setBackground(ContextCompat.getDrawable(context, R.drawable.pingu));

        setMinimumWidth(1);
        setMinimumHeight(1);

        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable));

        // 127 is the top of the 7-bit MIDI controller value range, so progress can be sent as it
        // is.
        setMax(127);

        thumb = ContextCompat.getDrawable(context, R.drawable.linear_pot_thumb);
        setThumb(thumb);

        // Stored value and color are read before setProgress, so the fader opens where it was left
        // for this slot.
        int val = ((TheApplication)((FragmentActivity)context).getApplication()).getFaderValue(slot);
        this.color = ((TheApplication)((FragmentActivity)context).getApplication()).getFaderColor(slot);

        setProgress(val);

        Activity activity = (FragmentActivity) context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), TheApplication.XOLONIUM_REGULAR_PATH);
        paint.setTypeface(typeface);
        paint.setColor(ContextCompat.getColor(context, R.color.colorText));
        paint.setTextSize(30);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Returning true from a touch listener keeps the event away from onTouchEvent, so the
        // detector's answer decides which events can move the fader.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // let the detector decide whether the event is consumed
                return gestureDetector.onTouchEvent(ev);
            }
        });
    }

    @Override
    protected void onDraw(Canvas c) {

        // Only the low 24 bits are kept and formatted as six hex digits, so the parsed color is
        // always opaque; 0x7D4DEE gives "#7D4DEE". ADD mode brightens the thumb toward that color.
        thumb.setColorFilter(Color.parseColor(String.format("#%06X", (0xFFFFFF & this.color))), PorterDuff.Mode.ADD);

        // Progress value near the top
        c.drawText(String.valueOf(this.getProgress()), 10, 25, paint);
        // Controller number at the bottom
        c.drawText(String.valueOf(this.controllerNumber), 10, this.getHeight(), paint);

        // Rotate and shift the canvas so the bar is drawn vertically
        c.rotate(-90);

        // After the -90° turn, x runs upward on screen, so shifting by -height brings the bar back
        // into the view.
        c.translate(-this.getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are swapped because the bar is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured with the specs swapped, so its result is swapped again to give
        // this view's real size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing swapped sizes makes SeekBar lay out its track along the rotated long axis.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Requires seekListener to be set, as the start of tracking is reported to it
                // directly.
                seekListener.onStartTrackingTouch(this);
                break;

            case MotionEvent.ACTION_UP:
                // Returns early, skipping the setPressed(true) at the end, so the fader shows as
                // released.
                seekListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                return true;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                return true;

            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);

                // Notes: This algorithm apparently will return a value less than min or greater than
                //      max if the y-value falls outside the allowable boundaries or slightly out of
                //      bounds and therefore need to be clamped rather than just clamping the y-value.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

                // Worked example: with height 500 and y 125, progress is 127 - (int)(127*125/500)
                // = 127 - 31 = 96. A touch above the view at y -10 gives 127 - (-2) = 129, which
                // is clamped to 127.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }
                setProgress(progress);

                // Guards seekListener against repeated values; the fader listener below is still
                // called on every move.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    this
                            .seekListener
                            .onProgressChanged(this, progress, true);
                }

                if (this.faderListener != null){
                    this.faderListener.onFaderMoved(progress, this.controllerNumber, this.slot);
                }
                // Runs the size-change path again so the base class recomputes thumb and track
                // positions for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            default:
                // Other actions are consumed without changing pressed or selected state.
                return true;
        }
        // Reached only after DOWN and MOVE, keeping the fader pressed while a finger is on it.
        setPressed(true);
        setSelected(true);
        return true;
    }


    /**
     * Changes only the field; saving the color is left to the caller.
     */
    public void setColor(int color){
        this.color = color;
        this.invalidate();
    }

    public void setControllerNumber(int controllerNumber){
        this.controllerNumber = controllerNumber;
        this.invalidate();
    }

    public void setFaderChangeListener(FaderListener listener){
        this.faderListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        // Override the class' change listener logic with a custom implementation
        this.seekListener = onSeekBarChangeListener;
    }

    /**
     * Lets code set the fader from outside. It notifies seekListener with fromUser true but never
     * calls faderListener, so no onFaderMoved call comes back from it.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            lastProgress = progress;
            seekListener.onProgressChanged(this, progress, true);
        }
    }

}
