/*
 * Runs on an AsyncTask background thread against a file-path URI. doInBackground first reads only
 * the image bounds and type, then the EXIF of a JPEG. If the long side exceeds the chosen
 * quality's limit, resize decodes a reduced bitmap, scales it and replaces the file through a
 * temporary file. A JPEG then gets its saved EXIF, plus any location, written back through
 * EXIFUtils. Other types are written as PNG when resized and get no metadata.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.belvofen.fulcrum.app.settings.UserSettings;

import org.apache.sanselan.common.BinaryConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Shrinks a photo file in place to the photo quality's size, keeping its EXIF metadata and adding
 * the location when the photo has none. The quality is the form's override ("native", "high",
 * "medium", "low", or 0 to 3), else the user's setting. The result is true when the file was
 * processed.
 */
public class ImageFileResizeTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Index i of this array, the digit string of i and MAX_SIZES[i] all describe the same quality,
     * so the arrays must stay in step.
     */
    private static final String[] QUALITY_NAMES = {"native", "high", "medium", "low"};

    /**
     * Longest side in pixels for each quality; 0 keeps the native size.
     */
    private static final int[] MAX_SIZES = {0, 2048, 1280, 800};

    /**
     * Passed to compress for both formats; PNG is lossless and ignores it.
     */
    private static final int JPEG_QUALITY = 90;

    private final Context mContext;
    private final Uri mPhotoURI;
    private final Location mLocation;
    private final String mKey;
    private final String mPhotoQuality;

    public ImageFileResizeTask(Context context, Uri photoURI, Location location, String key, String photoQuality) {
        // The application context is kept so that a task outliving its screen does not hold the
        // activity.
        mContext = context.getApplicationContext();
        mPhotoURI = photoURI;
        mLocation = location;
        mKey = key;
        mPhotoQuality = photoQuality;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (mPhotoURI == null || mPhotoURI.getPath() == null) {
            return false;
        }
        File file = new File(mPhotoURI.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds no bitmap is allocated; only outWidth, outHeight and outMimeType
        // are filled. The sizes stay non-positive when the file cannot be decoded.
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            FulcrumLogger.log("ImageFileResizeTask", "Photo %s is not an image", mKey);
            return false;
        }

        boolean jpeg = "image/jpeg".equals(options.outMimeType);
        // The metadata is read before the file is rewritten.
        TiffOutputSet exif = jpeg ? EXIFUtils.getSanselanOutputSet(file, BinaryConstants.BYTE_ORDER_INTEL) : null;

        try {
            int maxSize = MAX_SIZES[getQuality()];
            int longSide = Math.max(options.outWidth, options.outHeight);
            // With the 2048 limit, a 4000 by 3000 photo is resized and a 1600 by 1200 one is left
            // alone. Native quality has limit 0 and never resizes.
            if (maxSize > 0 && longSide > maxSize) {
                resize(file, jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, maxSize, longSide);
            }
            if (jpeg) {
                // A location is added only when the photo carries no GPS directory.
                // setGPSInDegrees takes longitude before latitude.
                if (mLocation != null && exif.getGPSDirectory() == null) {
                    exif.setGPSInDegrees(mLocation.getLongitude(), mLocation.getLatitude());
                }
                // Runs whether or not the file was resized. compress writes no EXIF, so this
                // restores the metadata; an unresized JPEG is still rewritten with its own
                // metadata plus any new location.
                EXIFUtils.saveExifToFile(file, exif);
            }
            return true;
        } catch (Exception e) {
            FulcrumLogger.log(e);
            return false;
        }
    }

    private void resize(File file, Bitmap.CompressFormat format, int maxSize, int longSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the largest power-of-two reduction that stays above the target size.
        options.inSampleSize = 1;
        // For a 4000-pixel long side and a 1280 limit: 4000/2 = 2000 is still at least 1280, so
        // the sample size becomes 2. 4000/4 = 1000 is not, so decoding yields a long side of about
        // 2000 pixels.
        while (longSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
        if (decoded == null) {
            throw new IOException("Could not decode " + file);
        }
        // The scale is capped at 1 so the bitmap is never enlarged. In the example above,
        // 1280/2000 = 0.64 gives a 1280-pixel long side.
        float scale = Math.min(1f, maxSize / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale), Math.round(decoded.getHeight() * scale), true);

        File tmpFile = new File(file.getParentFile(), file.getName() + ".resize.tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmpFile)) {
                scaled.compress(format, JPEG_QUALITY, out);
            }
            // Replacing through a temporary file in the same folder keeps the original intact if
            // compressing fails.
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        } finally {
            FileUtils.delete(tmpFile);
            // createScaledBitmap can return the same bitmap when the size does not change, so this
            // guard recycles it only once.
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
    }

    private int getQuality() {
        if (mPhotoQuality != null) {
            String quality = mPhotoQuality.trim().toLowerCase(Locale.US);
            for (int i = 0; i < QUALITY_NAMES.length; i++) {
                // Matches the trimmed, lower-cased name or its index, so " Medium" and "2" both
                // give 2. Anything else falls back to the user's setting.
                if (QUALITY_NAMES[i].equals(quality) || String.valueOf(i).equals(quality)) {
                    return i;
                }
            }
        }
        int quality = UserSettings.getPhotoCaptureQuality(mContext);
        // A setting outside the array's range falls back to UserSettings.PHOTO_QUALITY_HIGH.
        return quality >= 0 && quality < MAX_SIZES.length ? quality : UserSettings.PHOTO_QUALITY_HIGH;
    }
}
