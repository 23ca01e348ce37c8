/*
 * Collects a pattern from touch events into the pattern builder and asks for a redraw through
 * invalidate. onDraw reads the same builder to colour the dots. clearPattern, called on
 * ACTION_DOWN or by the host, resets both the pattern and the drawing.
 */
package me.lam.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots, numbered 1 to 9 row by row. One stroke across the dots draws a pattern;
 * lifting the finger hands the numbers of the dots touched, in order, to the listener.
 */
public final class PatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener listener;

    public PatternView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(final OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Cells are squares a third of the shorter side. On a view wider than tall, a touch right
        // of the grid gives a column of 3 or more and is ignored below.
        final int column = (int) (event.getX() / cellSize());
        final int row = (int) (event.getY() / cellSize());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clearPattern();
        }
        if (column >= 0 && column < 3 && row >= 0 && row < 3) {
            // Dots are numbered row by row: row 2, column 1 gives '1' + 7, which is '8'.
            final char dot = (char) ('1' + row * 3 + column);
            // A dot already in the pattern is not added again, so passing back over it changes
            // nothing.
            if (pattern.indexOf(String.valueOf(dot)) < 0) {
                pattern.append(dot);
                invalidate();
            }
        }
        // The pattern is delivered on lift even if the finger ends outside the grid or touched no
        // dot.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onPatternDetected(pattern.toString());
        }
        // Returning true keeps the move and up events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float size = cellSize();
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.indexOf(String.valueOf((char) ('1' + i))) < 0 ? Color.GRAY : Color.rgb(0x3F, 0x51, 0xB5));
            // Each dot is centred in its cell with a radius of a sixth of the cell. With 300-pixel
            // cells, dot 5 (i = 4) sits at (450, 450) with radius 50.
            canvas.drawCircle((i % 3 + 0.5f) * size, (i / 3 + 0.5f) * size, size / 6, paint);
        }
    }
}
