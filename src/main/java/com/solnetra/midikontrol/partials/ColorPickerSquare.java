/*
 * Draws a square colour field for one hue: white at the top left, the full hue at the top right
 * and black along the bottom. It is redrawn whenever setHue changes the hue. Saturation and value
 * in hsv stay at 1, so only the hue element changes.
 */
package com.solnetra.midikontrol.partials;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerSquare extends View {
  final float[] hsv = new float[]{1f, 1f, 1f};
  Paint paint;
  Shader shader;

  public ColorPickerSquare(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ColorPickerSquare(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (paint == null) {
      paint = new Paint();
      // The vertical white-to-black shader is built once, from the measured height at the first
      // draw.
      shader = new LinearGradient(0, 0, 0, getMeasuredHeight(), 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
    }
    int rgb = Color.HSVToColor(hsv);
    Shader rgbShader = new LinearGradient(0, 0, getMeasuredWidth(), 0, 0xFFFFFFFF, rgb, Shader.TileMode.CLAMP);
    // Multiplies the two gradients: for hue 120, the top row runs from white to 0xFF00FF00, and
    // every column darkens to black at the bottom.
    ComposeShader composeShader = new ComposeShader(shader, rgbShader, PorterDuff.Mode.MULTIPLY);
    paint.setShader(composeShader);
    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
  }

  void setHue(float hue) {
    this.hsv[0] = hue;
    invalidate();
  }
}
