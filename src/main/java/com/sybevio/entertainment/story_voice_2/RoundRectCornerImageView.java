/*
 * The clip shape is rebuilt from the view's current width, height and radius at every draw, and
 * setRadius asks for a redraw at once.
 */
package com.sybevio.entertainment.story_voice_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose drawing is clipped to a rectangle with rounded corners.
 */
public class RoundRectCornerImageView extends ImageView {

    private float radius;
    private final Path path = new Path();

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one path object is reused, so it is reset before each draw; a radius of zero clips
        // to the plain bounds.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
