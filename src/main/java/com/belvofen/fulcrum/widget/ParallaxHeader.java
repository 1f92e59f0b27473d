/*
 * A frame layout whose children are drawn through a clip that cuts mClipY pixels from the bottom;
 * the owner sets that amount through setClipY along with the header's translation.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A list header that scrolls slower than the list (its owner moves it with setTranslationY) and
 * is clipped by the same amount, so it never draws over the rows below it.
 */
public class ParallaxHeader extends FrameLayout {

    private int mClipY;

    public ParallaxHeader(Context context) {
        this(context, null);
    }

    public ParallaxHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setClipY(int clipY) {
        mClipY = clipY;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // A header 200 pixels tall with mClipY of 60 draws only its top 140 pixels. Saving and
        // restoring the canvas keeps the clip from reaching whatever draws after the header.
        canvas.clipRect(0, 0, getWidth(), getHeight() - mClipY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
