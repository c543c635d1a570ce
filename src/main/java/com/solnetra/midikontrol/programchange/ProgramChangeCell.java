/*
 * Draws one program number as text in a cell of the program-change grid and flips its own selected
 * flag on each touch down, reporting the program and the new flag to a single listener. select and
 * deselect let the owner set the flag from outside, and every change calls invalidate so onDraw
 * repaints in the matching colour.
 */
package com.solnetra.midikontrol.programchange;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;

public class ProgramChangeCell extends View {
    int program;
    boolean selected;
    Paint paint;
    Context context;
    private ProgramChangeListener listener;

    public ProgramChangeCell(Context c, int program)
    {
        super(c);
        this.program = program;
        this.context = c;
        initPaint();
    }
    private void initPaint()
    {
        this.selected = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The context must be a FragmentActivity or this cast throws; it is used only for the
        // asset manager that loads the font.
        Activity a            = (FragmentActivity)context;
        String fontPath       = "fonts/Xolonium-Regular.otf";
        Typeface typeface     = Typeface.createFromAsset(a.getAssets(), fontPath);
        paint.setTypeface(typeface);
        paint.setTextSize(40);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void deselect(){
        this.selected=false;
        invalidate();
    }
    public void select(){
        this.selected=true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        if(this.selected) {
            paint.setColor(ContextCompat.getColor(context, R.color.colorText));
        }else{
            paint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        // The number's left edge is at x=10 and its baseline at y=50, so it stays in the top-left
        // corner whatever the cell size.
        canvas.drawText(String.valueOf(program), 10, 50, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are taken as given and the mode is ignored, so the cell's size comes
        // from what the parent offers, here the layout params the fragment sets.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        // Only the down event toggles, so one tap flips the flag once; returning true keeps the
        // later events of the gesture coming to this view.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.selected=!this.selected;
            invalidate();
            if (listener != null) {
                listener.onProgramChanged(program, this.selected);
            }
        }
        return true;
    }
    public void setOnProgramChangeListener(ProgramChangeListener listener){
        this.listener = listener;
    }
}
