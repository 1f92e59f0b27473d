/*
 * Background task that grabs the first frame of a video file, scales it so its longer side matches
 * the requested size, and posts it to an optional ImageView held weakly. If no frame can be read,
 * it returns a black bitmap of the requested size instead. A size that is not positive or an empty
 * path yields null, which leaves the view untouched.
 */
package com.belvofen.fulcrum.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final String mPath;
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Held weakly so a pending task does not keep the view alive; if the view has been cleared,
     * the update is simply skipped.
     */
    private WeakReference<ImageView> mImageView;

    public VideoThumbnailTask(String path, int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        mPath = path;
    }

    public VideoThumbnailTask(String path, int width, int height, ImageView iv) {
        this(path, width, height);
        setImageView(iv);
    }

    public void setImageView(ImageView imageView) {
        if (null != imageView) {
            mImageView = new WeakReference<>(imageView);
        } else {
            mImageView = null;
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Positive sizes are needed both for the black fallback bitmap and for the scale factors
        // below.
        if ((mWidth <= 0) || (mHeight <= 0)) {
            return null;
        }

        if (TextUtils.isEmpty(mPath)) {
            return null;
        }

        Bitmap b = null;

        try (MediaMetadataRetriever mMMR = new MediaMetadataRetriever()) {
            mMMR.setDataSource(mPath);

            // The time is in microseconds, so 0 asks for a frame at the very start of the video.
            b = mMMR.getFrameAtTime((long) 0);

            mMMR.release();
        } catch (NoSuchMethodError|Exception e) {
            FulcrumLogger.log(e);
        }

        if(b == null) {
            final Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

            result.eraseColor(Color.BLACK);

            return result;
        }

        float inWidth = b.getWidth();
        float inHeight = b.getHeight();
        float targetScale = 1f;

        // scale the longer side to fit the requested size
        if (inWidth > inHeight) {
            targetScale = mWidth / inWidth;
        } else {
            targetScale = mHeight / inHeight;
        }

        // Example with 320x320 requested: a 1280x720 frame scales by 0.25 to 320x180, and a
        // 720x1280 frame to 180x320. The aspect ratio is kept, and a square frame takes the height
        // branch.
        int finalWidth = Math.round(targetScale * inWidth);
        int finalHeight = Math.round(targetScale * inHeight);

        return Bitmap.createScaledBitmap(b, finalWidth, finalHeight, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // A cancelled task never touches the view.
        if (isCancelled()) {
            return;
        }

        if (null == bitmap) {
            return;
        }

        if (null != mImageView) {
            final ImageView v = mImageView.get();

            if (null != v) {
                v.setImageBitmap(bitmap);
            }
        }
    }
}
