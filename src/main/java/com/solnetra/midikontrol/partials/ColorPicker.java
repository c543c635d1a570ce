package com.solnetra.midikontrol.partials;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.solnetra.midikontrol.R;

/**
 * A dialog that picks a colour: a hue strip beside a ColorPickerSquare, where a touch on the
 * square picks saturation (left to right) and value (bottom to top). OK reports the colour, Cancel
 * reports nothing chosen.
 */
public class ColorPicker {

    public interface ColorPickerListener {
        void onCancel(ColorPicker colorPicker);

        void onColorSelected(ColorPicker colorPicker, int color);
    }

    private final float[] hsv = new float[3];
    private final ColorPickerSquare square;
    private final View preview;
    private final AlertDialog dialog;

    public ColorPicker(Context context, int color, final ColorPickerListener listener) {
        // Stored colours may carry any alpha, but only the low 24 bits are drawn.
        Color.colorToHSV(color | 0xFF000000, hsv);
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
        square = view.findViewById(R.id.colorPickerSquare);
        preview = view.findViewById(R.id.colorPickerPreview);
        View hueStrip = view.findViewById(R.id.colorPickerHue);

        // Hue runs from 360 at the top of the strip down to 0 at the bottom.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        hueStrip.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues));
        hueStrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hsv[0] = 360f * (1f - fraction(event.getY(), v.getHeight()));
                update();
                return true;
            }
        });
        square.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hsv[1] = fraction(event.getX(), v.getWidth());
                hsv[2] = 1f - fraction(event.getY(), v.getHeight());
                update();
                return true;
            }
        });
        update();

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onColorSelected(this, getColor()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    private static float fraction(float position, int length) {
        return length <= 0 ? 0f : Math.max(0f, Math.min(1f, position / length));
    }

    private void update() {
        square.setHue(hsv[0]);
        preview.setBackgroundColor(getColor());
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void show() {
        dialog.show();
    }
}
