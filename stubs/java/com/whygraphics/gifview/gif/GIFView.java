// Stand-in for com.whygraphics.gifview's GIFView, which no registry serves: only the members this app
// calls (layout constructors, setGifResource). "asset:NAME" plays assets/NAME.gif with android.graphics.Movie.
package com.whygraphics.gifview.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {

    private static final String ASSET_PREFIX = "asset:";

    private Movie movie;
    private long startTime;

    public GIFView(Context context) {
        this(context, null);
    }

    public GIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie draws reliably only on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Shows the GIF named by resource, "asset:NAME" for assets/NAME.gif. A GIF that cannot be read
     * is logged and nothing is shown.
     */
    public void setGifResource(String resource) {
        // The prefix is cut off by its length and never checked, so every string is read as an
        // asset name, and a string shorter than "asset:" throws StringIndexOutOfBoundsException;
        // the library also accepts url: and file: sources.
        String name = resource.substring(ASSET_PREFIX.length()) + ".gif";
        movie = null;
        try (InputStream in = getContext().getAssets().open(name)) {
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            Log.w("GIFView", "Cannot read assets/" + name, e);
        }
        startTime = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (movie != null ? movie.width() : 0) + getPaddingLeft() + getPaddingRight();
        int h = (movie != null ? movie.height() : 0) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));

        // Fit the frame inside the padded area, keeping its aspect ratio, centred.
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float scale = Math.min(availW / movie.width(), availH / movie.height());
        float left = getPaddingLeft() + (availW - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (availH - movie.height() * scale) / 2f;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        // Keeps playing while the view is drawn; a hidden view is not drawn, so it stops.
        postInvalidateOnAnimation();
    }
}
