/*
 * Overrides only onDraw: it clips the canvas to a centred circle, lets ImageView draw the image
 * inside it, then restores the canvas.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round ImageView: the image is drawn clipped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws and reset each time, so no Path is allocated per frame.
     */
    private Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clipPath.reset();
        // Example: a 200 by 100 view gives centre (100, 50) and radius 50, so the shorter side
        // sets the circle.
        clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // Saving and restoring confine the clip to this image's drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
