/*
 * Draws one touch pad as a nine-patch image with its note name and turns touches into note-on and
 * note-off calls on its PadListener. The constructor loads both images and the paint. onMeasure
 * sets the image bounds and records the height that the touch handler scales velocity by, and
 * onDraw picks the image from the pressed flag. setMidiNumber lets the owner retune a pad in
 * place.
 */
package com.solnetra.midikontrol.pad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

public class PadView extends View {


    private PadListener padListener;

    NinePatchDrawable pressedDrawable;
    NinePatchDrawable padDrawable;
    /**
     * When set, the images fill only a square of the smaller side at the top left, while the view
     * itself still takes the full size.
     */
    boolean square;
    Rect bounds;
    boolean pressed;
    /**
     * Starts at 800 so velocity can be computed before the first measure; onMeasure replaces it
     * with the measured height.
     */
    int height = 800;
    int midiNumber;
    Paint paint;

    public PadView(Context context, int padIndex, int midiNumber, boolean square) {
        super(context);
        this.midiNumber = midiNumber;
        this.square = square;
        initResources(context);
    }

    /**
     * The context has to be a FragmentActivity and both drawables nine-patch images, or the casts
     * throw.
     */
    private void initResources(Context context) {
        pressed = false;

        padDrawable = (NinePatchDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.pad_yellow, null);
        pressedDrawable = (NinePatchDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.pad_clicked, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FragmentActivity activity = (FragmentActivity) context;

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf");
        paint.setTypeface(typeface);
        paint.setColor(ContextCompat.getColor(context,R.color.colorPrimaryButton));
        // Text size and the offsets in onDraw are fixed pixel values and do not scale with the
        // pad.
        paint.setTextSize(30);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private int getMIDINumber() {
        return midiNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        NinePatchDrawable drawable = pressed ? pressedDrawable : padDrawable;
        drawable.draw(canvas);
        // The label starts 30 pixels left of centre, with its baseline 10 pixels below centre.
        canvas.drawText(MusicUtil.noteName(midiNumber), getWidth() / 2 - 30, getHeight() / 2 + 10, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The full measured size is kept whichever bounds are chosen; only the drawn images shrink
        // to a square.
        int smallerSize = Math.min(width, height);
        if (square) {
            bounds = new Rect(0, 0, smallerSize, smallerSize);
        } else {
            bounds = new Rect(0, 0, width, height);
        }
        padDrawable.setBounds(bounds);
        pressedDrawable.setBounds(bounds);
		/*
		 *  All done calculating the size of this
		 *  view. Store the results so that they can be retrieved
		 *  later by a call to getMeasuredWidth() and
		 *  getMeasuredHeight().
		 */
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int velocity;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Velocity is 127 minus the touch height scaled to 0..127 in integers: on an 800
                // pixel pad, y 200 gives 200 * 127 / 800 = 31, so velocity 96; the top edge gives
                // 127, and the minimum caps touches above it.
                pressed = true;
                // touching higher on the pad gives a higher velocity
                velocity = Math.min(127, (int) (127 - ((int) event.getY() * 127 / height)));
                invalidate();
                if (padListener != null) {
                    padListener.noteOn(getMIDINumber(), velocity);
                }
                return true;
            // invalidate only schedules a redraw, so clearing pressed afterwards still draws the
            // released image. A cancel, when a parent takes the gesture over, releases too.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                if (padListener != null) {
                    padListener.noteOff(getMIDINumber());
                }
                pressed = false;
                return true;

        }
        // Moves and other actions are not consumed, yet returning true for the down event already
        // keeps the rest of the gesture coming to this view.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Redraws so the label shows the new note; touches after this send the new number.
     */
    public void setMidiNumber(int midiNumber) {
        this.midiNumber = midiNumber;
        invalidate();
    }

    public void setPadListener(PadListener listener) {
        padListener = listener;
    }

}
