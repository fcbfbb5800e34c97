/*
 * Draws a wrapped icon and, for a positive count, a filled circle with the count over the icon's
 * top-right corner. The icon takes this drawable's bounds, intrinsic size, alpha and color filter,
 * so the badge can stand in wherever the plain icon would go. Calling setCount is enough to update
 * it on screen.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.rentavik.clinical.R;

/**
 * An icon with a count in a red circle at its top right; no circle for 0.
 */
public class BadgeDrawable extends Drawable {

    private final Drawable icon;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public BadgeDrawable(Context context, int drawableRes) {
        icon = ContextCompat.getDrawable(context, drawableRes);
        circle.setColor(ContextCompat.getColor(context, R.color.badge_color));
        text.setColor(0xFFFFFFFF);
        text.setFakeBoldText(true);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        // invalidateSelf asks the drawable's callback, usually the view holding it, to redraw, so
        // callers need not invalidate the view themselves.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped icon keeps its own bounds, so it must be handed ours here or it would not
        // draw where this drawable is placed.
        icon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
        // Negative counts also draw no circle, only the icon.
        if (count > 0) {
            Rect bounds = getBounds();
            // The radius is a quarter of the width, so the circle spans half the icon and touches
            // its top and right edges; for a 48 px wide bounds the radius is 12 and the centre
            // sits 12 px in from the right and 12 px down from the top.
            float radius = bounds.width() / 4f;
            float x = bounds.right - radius;
            float y = bounds.top + radius;
            canvas.drawCircle(x, y, radius, circle);
            // The text height scales with the circle: radius 12 gives a 16.8 px text size.
            text.setTextSize(radius * 1.4f);
            // Text is centred horizontally by the alignment set in the constructor; the baseline
            // at radius/2 below the centre, 6 px for radius 12, roughly centres it vertically, and
            // counts above 99 show as "99+".
            canvas.drawText(count > 99 ? "99+" : String.valueOf(count), x, y + radius / 2, text);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the icon fades; the circle and its text keep full alpha.
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the icon reports.
        return PixelFormat.TRANSLUCENT;
    }
}
