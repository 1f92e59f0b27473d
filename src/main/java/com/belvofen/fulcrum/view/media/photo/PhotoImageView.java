/*
 * Loads image files from disk into this view, trying the thumbnail file before the full image.
 * Each file is decoded at a power-of-two reduction that keeps both sides at least THUMBNAIL_SIZE
 * where the source allows. When neither file decodes, the view falls back to the placeholder from
 * getPlaceholderResource. Decoding runs synchronously on the calling thread.
 */
package com.belvofen.fulcrum.view.media.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * Thumbnail of a photo attachment: its thumbnail file, else its image scaled down, else a
 * placeholder when the file is not on the device.
 */
public class PhotoImageView extends AppCompatImageView {

    private static final int THUMBNAIL_SIZE = 256;

    public PhotoImageView(Context context) {
        super(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the thumbnail file, else the full image scaled down; either may be null.
     */
    public void setImageFiles(File thumbnail, File image) {
        // The scale type is reset on each call because the placeholder branch switches it to
        // CENTER.
        setScaleType(ScaleType.CENTER_CROP);
        Bitmap bitmap = decode(thumbnail);
        if (bitmap == null) {
            bitmap = decode(image);
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setScaleType(ScaleType.CENTER);
            // Subclasses choose the placeholder by overriding getPlaceholderResource.
            setImageResource(getPlaceholderResource());
        }
    }

    protected int getPlaceholderResource() {
        return android.R.drawable.ic_menu_camera;
    }

    private static Bitmap decode(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles the sample while both sides would still be at least THUMBNAIL_SIZE after another
        // halving. For 4000×3000 this gives 8, which decodes a 500×375 bitmap. An unreadable file
        // leaves the sizes below THUMBNAIL_SIZE and the sample at 1.
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        // Fresh options turn off the bounds-only mode, so the second pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Null here, for a file that cannot be decoded, sends setImageFiles on to its next choice.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
