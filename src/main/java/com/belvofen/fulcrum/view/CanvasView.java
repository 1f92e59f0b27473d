/*
 * Collects one finger's strokes into a single Path and draws it with a round-capped black paint
 * about 4 dp wide over the white background. Touch-down starts a new subpath and move events
 * extend it, each followed by a redraw. mBlank records whether anything was drawn since
 * construction or the last clear. The bitmap from getBitmap always has the white background, so
 * isBlank is the way to tell an empty pad.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad: strokes drawn with a finger, in black on white.
 */
public class CanvasView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mBlank = true;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width scales with screen density, so 4 dp is 8 px at density 2.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                // The zero-length line makes a tap leave a round dot, since a lone moveTo draws
                // nothing.
                mPath.lineTo(x, y);
                mBlank = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            // Up, cancel and other actions add nothing to the path, so they skip the redraw.
            default:
                return true;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the following move events.
        return true;
    }

    public void clear() {
        mPath.reset();
        mBlank = true;
        invalidate();
    }

    public boolean isBlank() {
        return mBlank;
    }

    /**
     * The pad as drawn, on its white background.
     */
    public Bitmap getBitmap() {
        // createBitmap rejects a zero size, so a pad that has not been laid out yields a 1×1
        // bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw paints the background first, so unsigned areas come out white rather than
        // transparent.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
