/*
 * Picasso transformation that clips an image to a circle or rounds its corners. It paints the
 * source through a bitmap shader onto a new ARGB_8888 bitmap of the same size and then recycles
 * the source.
 */
package com.belvofen.fulcrum.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops images to a circle or rounds their corners
 */
public class RoundedTransformation implements Transformation {
	private final int mRadius;
	private final String mKey;

	/**
	 * Circular image transform
	 */
	public RoundedTransformation() {
		// A negative radius tells transform to draw a circle instead of a rounded rectangle.
		mRadius = -1;
		mKey = "rounded(circle)";
	}

	/**
	 * Rounded rectangle image transform
	 *
	 * @param radius radius of the corner
	 */
	public RoundedTransformation(int radius) {
		mRadius = radius;
		// The radius is part of the key, so Picasso caches each radius separately.
		mKey = "rounded(radius=" + radius + ")";
	}

	@Override
	public Bitmap transform(Bitmap source) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		if (mRadius < 0) {
			// The radius is half the shorter side and the circle is placed at the top-left. A
			// 200x100 source gives r = 50 centred at (50, 50), which leaves the right half of the
			// output transparent.
			float r = Math.min(source.getWidth(), source.getHeight()) / 2f;
			canvas.drawCircle(r, r, r, paint);
		} else {
			RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
			canvas.drawRoundRect(rect, mRadius, mRadius, paint);
		}
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		return mKey;
	}
}
