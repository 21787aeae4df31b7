/*
 * Makes the view square: after the normal measure pass, it reuses the measured width as the
 * height, whatever height the layout asked for.
 */
package com.telsatra.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView as tall as it is wide, for the grid of photos.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Example: a measured 320x180 becomes 320x320; the parent's height limit is ignored, so
        // the view can exceed it.
        setMeasuredDimension(width, width);
    }
}
