// Stand-in for the fuzzproductions RatingBar: five drawn stars; a touch picks the whole star under the finger.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingBar extends View {
    /**
     * Fixed at five, and layout attributes are ignored; the library reads its star count, size and
     * drawables from those attributes.
     */
    private static final int STARS = 5;
    private static final int FILLED = 0xFFFFC107;
    private static final int EMPTY = 0xFFBDBDBD;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private OnRatingBarChangeListener listener;
    private float rating;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Stars are painted as plain paths, whereas the library draws its filled and empty star
     * drawables.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float outer = Math.min(cell, height) * 0.45f;
        float inner = outer * 0.4f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = -Math.PI / 2 + p * Math.PI / 5;
                float r = p % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? FILLED : EMPTY);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
        if (cell <= 0) {
            return true;
        }
        int stars = (int) ((event.getX() - getPaddingLeft()) / cell) + 1;
        stars = Math.max(1, Math.min(STARS, stars));
        if (stars != rating) {
            rating = stars;
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(this, rating, true);
            }
        }
        return true;
    }
}
