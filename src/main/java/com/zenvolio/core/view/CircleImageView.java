/*
 * Draws an ImageView's content clipped to the largest circle that fits in the view, then draws an
 * optional stroke border and a bottom-right badge on top. The setters store the style and call
 * invalidate so that onDraw repaints with it. onDraw rebuilds the clip path on every draw from the
 * current size.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn round, with an optional border and a badge at its bottom right. */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private Drawable rightBottomDrawable;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDrawableRightBottomResource(int resId) {
        rightBottomDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a 100x80 view gets a radius of 40.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip applies only between save and restore, so the border and the badge drawn
        // afterwards are not clipped.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // the border inside the circle. For example, width 4 with radius 40 draws at radius
            // 38.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
        if (rightBottomDrawable != null) {
            // The badge is a square with a side of 0.6 times the radius, placed in the view's
            // bottom-right corner; a radius of 40 gives a 24 px badge.
            int size = Math.round(radius * 0.6f);
            rightBottomDrawable.setBounds(getWidth() - size, getHeight() - size, getWidth(), getHeight());
            rightBottomDrawable.draw(canvas);
        }
    }
}
