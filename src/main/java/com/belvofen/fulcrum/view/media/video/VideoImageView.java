/*
 * PhotoImageView that uses the system play icon as its placeholder. After the image or placeholder
 * is drawn, it paints a filled white triangle pointing right over the centre.
 */
package com.belvofen.fulcrum.view.media.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.belvofen.fulcrum.view.media.photo.PhotoImageView;

/**
 * Thumbnail of a video attachment with a play mark drawn over it.
 */
public class VideoImageView extends PhotoImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public VideoImageView(Context context) {
        super(context);
    }

    public VideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getPlaceholderResource() {
        return android.R.drawable.ic_media_play;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The triangle's half-height is a sixth of the smaller side. For 120×90, r is 15 and the
        // centre is (60, 45), giving corners at (51, 30), (75, 45) and (51, 60).
        float r = Math.min(getWidth(), getHeight()) / 6f;
        // The path is reused across draws, so it is cleared before being rebuilt.
        mPath.reset();
        mPath.moveTo(cx - r * 0.6f, cy - r);
        mPath.lineTo(cx + r, cy);
        mPath.lineTo(cx - r * 0.6f, cy + r);
        mPath.close();
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
    }
}
