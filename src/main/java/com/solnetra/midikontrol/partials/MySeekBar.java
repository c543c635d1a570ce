/*
 * Draws a seek bar in the app's text colour, with its current progress written as a number at the
 * left edge, halfway down. Every constructor casts the context to MainActivity, so the context
 * must be one.
 */
package com.solnetra.midikontrol.partials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;

public class MySeekBar extends AppCompatSeekBar {
    Context context;
    MainActivity mainActivity;

    @SuppressWarnings({"unused", "unused"})
    public MySeekBar(Context context) {
        super(context);
        this.context = context;
        this.mainActivity = (MainActivity) context;
    }

    @SuppressWarnings({"unused", "unused"})
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mainActivity = (MainActivity) context;
    }

    @SuppressWarnings({"unused", "unused"})
    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.mainActivity = (MainActivity) context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a height of 45 gives 22, which is used as the text baseline.
        float y = getHeight() / 2;
        // The filters are set after super.onDraw, so the bar drawn in this pass uses whatever
        // filter the previous pass set.
        getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorText), PorterDuff.Mode.SRC_IN);
        getThumb().setColorFilter(ContextCompat.getColor(context, R.color.colorText), PorterDuff.Mode.SRC_IN);

        Paint paint = new Paint();

        paint.setTypeface(Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Xolonium-Regular.otf"));
        paint.setColor(ContextCompat.getColor(context, R.color.colorText));
        // The size is in pixels, so the number looks smaller on denser screens.
        paint.setTextSize(20);

        // Concatenating with an empty string turns the int into its decimal text; for example, 42
        // gives "42".
        canvas.drawText(getProgress() + "", 0, y, paint);
    }
}
