// Stand-in for TabDigit (com.xenione.libs:tab-digit, not served here): a small flip-digit view with
// the members the app calls. It shows one character of its set and start() flips it to the next one.
package com.xenione.digit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TabDigit extends View {
    private static final long FLIP_MILLIS = 300L;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    private int current;
    private int previous;
    /** 0 at the start of a flip, 1 when it is done: the old character folds away, the new one unfolds. */
    private float progress = 1f;
    private int padding;
    private ValueAnimator flip;

    public TabDigit(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    public void setChars(char[] chars) {
        sync();
        this.chars = chars.clone();
        current = 0;
        previous = 0;
        requestLayout();
        invalidate();
    }

    /** Shows the character at this index of the set, with no flip. */
    public void setChar(int index) {
        sync();
        current = Math.floorMod(index, chars.length);
        previous = current;
        invalidate();
    }

    /** The text size in pixels. */
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Room above and below the character for the flip, in pixels; a tab is as wide as its widest character. */
    public void setPadding(int padding) {
        this.padding = padding;
        requestLayout();
        invalidate();
    }

    /** Flips to the next character of the set (after the last one comes the first). */
    public void start() {
        sync();
        previous = current;
        current = (current + 1) % chars.length;
        progress = 0f;
        flip = ValueAnimator.ofFloat(0f, 1f);
        flip.setDuration(FLIP_MILLIS);
        flip.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        flip.start();
    }

    /** Finishes a flip in progress at once, so the new character stands still. */
    public void sync() {
        if (flip != null) {
            ValueAnimator running = flip;
            flip = null;
            running.cancel();
        }
        progress = 1f;
        previous = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        for (char c : chars) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(c)));
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(widest);
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * This stub only squashes the character about its centre and draws no tab, while the library's
     * TabDigit draws the character on tabs that rotate in 3D.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean firstHalf = progress < 0.5f;
        char shown = chars[firstHalf ? previous : current];
        float scaleY = firstHalf ? 1f - 2f * progress : 2f * progress - 1f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.save();
        canvas.scale(1f, scaleY, centerX, centerY);
        canvas.drawText(String.valueOf(shown), centerX, centerY - (metrics.ascent + metrics.descent) / 2f, textPaint);
        canvas.restore();
    }
}
