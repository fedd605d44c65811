// Stand-in for com.willy.ratingbar.BaseRatingBar, which no registry serves: only the members this
// app calls (layout constructors, setTouchable, setClearRatingEnabled, setOnRatingChangeListener).
// Five drawn stars in half-star steps, set by touch; touching the current rating again clears it.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    /**
     * The star count and step are fixed at five and one half, and no layout attributes are read,
     * whereas the library takes these, the starting rating and the star images from its srb_
     * attributes.
     */
    private static final int NUM_STARS = 5;
    private static final float STEP = 0.5f;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    private float rating;
    private float ratingAtDown;
    private boolean touchable = true;
    private boolean clearRatingEnabled = true;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stars are drawn as grey and amber paths rather than the library's empty and filled
        // drawables, which cannot be set on this stub.
        emptyPaint.setColor(0xFFBDBDBD);
        filledPaint.setColor(0xFFFFC107);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setClearRatingEnabled(boolean enabled) {
        this.clearRatingEnabled = enabled;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void changeRating(float value) {
        if (value == rating) {
            return;
        }
        rating = value;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, value);
        }
    }

    /** The rating under x: the touched star counts in half steps, left of the bar is the first half star. */
    private float ratingAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return rating;
        }
        float stars = (x - getPaddingLeft()) / (width / NUM_STARS);
        float value = (float) Math.ceil(stars / STEP) * STEP;
        return Math.max(STEP, Math.min(NUM_STARS, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ratingAtDown = rating;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                changeRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                changeRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                float value = ratingAt(event.getX());
                if (clearRatingEnabled && value == ratingAtDown && rating == ratingAtDown) {
                    changeRating(0f);
                } else {
                    changeRating(value);
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = Math.round(36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                resolveSize(starSize * NUM_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cell = width / NUM_STARS;
        float radius = Math.min(cell, height) / 2f * 0.9f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            makeStar(cx, cy, radius);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(cx - radius, cy - radius, cx - radius + 2 * radius * fill, cy + radius);
                canvas.drawPath(star, filledPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star centred on (cx, cy), outer points on a circle of radius r. */
    private void makeStar(float cx, float cy, float r) {
        star.reset();
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = -Math.PI / 2 + k * Math.PI / 5;
            float d = (k % 2 == 0) ? r : inner;
            float x = cx + (float) (d * Math.cos(angle));
            float y = cy + (float) (d * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
