// Stand-in for the ColorSeekBar widget (com.divyanshu.colorseekbar), which no registry serves: a
// horizontal hue bar (red through the spectrum back to red, left to right) with a thumb; touching or
// dragging moves the thumb, and the listener gets the new position (0..360, the hue in degrees).
package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    public interface OnColorChangeListener { void onColorChangeListener(int position); }

    private static final int MAX = 360;
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG), thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density = getResources().getDisplayMetrics().density;
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) { this(context, null); }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb.setStrokeWidth(2 * density);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) { this.listener = listener; }

    /** The colour under the thumb. */
    public int getColor() { return Color.HSVToColor(new float[]{position % MAX, 1f, 1f}); }

    private float radius() { return Math.min(getHeight() / 2f, 12 * density); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) (200 * density), widthSpec), resolveSize((int) (32 * density), heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float r = radius();
        rect.set(getPaddingLeft() + r, h / 2f - r / 2, w - getPaddingRight() - r, h / 2f + r / 2);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60 % MAX, 1f, 1f});
        bar.setShader(new LinearGradient(rect.left, 0, rect.right, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), x = rect.left + rect.width() * position / MAX;
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, bar);
        thumb.setStyle(Paint.Style.FILL);
        thumb.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, r - thumb.getStrokeWidth(), thumb);
        thumb.setStyle(Paint.Style.STROKE);
        thumb.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() / 2f, r - thumb.getStrokeWidth(), thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!isEnabled()) return false;
        if (action == MotionEvent.ACTION_UP) performClick();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        float f = rect.width() <= 0 ? 0 : (event.getX() - rect.left) / rect.width();
        int p = Math.round(Math.max(0f, Math.min(1f, f)) * MAX);
        if (p != position || action == MotionEvent.ACTION_DOWN) {
            position = p;
            invalidate();
            if (listener != null) listener.onColorChangeListener(position);
        }
        return true;
    }
}
