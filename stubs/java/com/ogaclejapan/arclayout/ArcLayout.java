/*
 * Stand-in for the ArcLayout library, which no registry here serves: a ViewGroup that draws a
 * filled arc whose lowest point touches its bottom edge, and spreads its children along the
 * inside of that arc. Only what the app calls is here: the XML constructor and setRadius.
 */
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here and the XML's arc attributes are ignored, unlike ArcLayout,
        // which reads them.
        paint.setColor(0xFF1E4D8C);
        setWillNotDraw(false);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The arc's circle: centred across the view, its bottom on the view's bottom edge
        float centerX = (right - left) / 2f;
        float centerY = (bottom - top) - radius;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Children share the lower half of the circle evenly, one child sitting at its lowest point
            double angle = Math.PI * (i + 1) / (count + 1);
            int inner = radius - Math.max(width, height);
            int x = Math.round(centerX + (float) (inner * Math.cos(angle))) - width / 2;
            int y = Math.round(centerY + (float) (inner * Math.sin(angle))) - height / 2;
            child.layout(x, y, x + width, y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() - radius, radius, paint);
    }
}
