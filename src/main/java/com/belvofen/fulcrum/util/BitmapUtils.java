/*
 * BitmapUtils converts images between base64, data URLs and compressed bytes, and blurs detected
 * face regions in a bitmap. getByteArray decodes with createBitmap and then compresses. The two
 * getCompressFormat overloads choose the format for such output from a file name and a MIME type.
 * blurBitmapFaces builds a blurred copy of the whole image with createBlurredBitmap. It then
 * copies only the face rectangles from that copy onto a mutable duplicate, and the input bitmap is
 * left unchanged.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;

import com.google.mlkit.vision.face.Face;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class BitmapUtils {
    public static Bitmap createBitmap(String base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static byte[] getByteArray(String base64, Bitmap.CompressFormat format) {
        Bitmap bitmap = createBitmap(base64);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The quality value of 80 only matters for lossy formats such as JPEG; PNG ignores it.
        bitmap.compress(format, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap.CompressFormat getCompressFormat(String fileName, BitmapFactory.Options options) {
        Bitmap.CompressFormat format;
        String imageExtension = FileUtils.getExtension(fileName);
        // String.matches must match the whole MIME type, so "image/jpeg" and "image/jpg" give JPEG
        // and "image/png" does not. A file named "photo.JPG" also gives JPEG through the
        // case-insensitive extension check. Anything else, such as "scan.webp", falls back to PNG.
        if ((options.outMimeType != null && options.outMimeType.matches("i\\w*/j\\w*g"))
                || imageExtension.equalsIgnoreCase("jpeg")
                || imageExtension.equalsIgnoreCase("jpg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else {
            format = Bitmap.CompressFormat.PNG;
        }
        return format;
    }

    /**
     * This uses the same rule as the overload above, but takes the MIME type directly instead of
     * reading it from decode options.
     */
    public static Bitmap.CompressFormat getCompressFormat(String fileName, String mimeType) {
        Bitmap.CompressFormat format;
        String imageExtension = FileUtils.getExtension(fileName);
        if ((mimeType != null && mimeType.matches("i\\w*/j\\w*g"))
                || imageExtension.equalsIgnoreCase("jpeg")
                || imageExtension.equalsIgnoreCase("jpg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else {
            format = Bitmap.CompressFormat.PNG;
        }
        return format;
    }

    /**
     *
     * @param dataUrl data url
     * @return [base64, image type]
     */
    public static String[] splitDataUrl(String dataUrl) {
        // For "data:image/png;base64,xyz" the comma split gives "xyz" as the payload. The split on
        // slash or semicolon gives "data:image", "png" and "base64,xyz", so the type is "png". The
        // URL needs a comma and a slash or semicolon, or the [1] index is out of bounds.
        String[] parts = dataUrl.split("[,]");
        String imageAsBase64 = parts[1];
        String imageType = dataUrl.split("/|\\;")[1];
        return new String[]{imageAsBase64, imageType};
    }

    public static Bitmap blurBitmapFaces(Context context, List<Face> faces, Bitmap bitmap) {
        // A mutable ARGB_8888 copy is needed to draw on, and it leaves the caller's bitmap
        // untouched.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas cv = new Canvas(mutableBitmap);
        Bitmap blurredBitmap = createBlurredBitmap(context, bitmap);

        // A new bitmap starts fully transparent, so after the loop only the face rectangles on
        // this mask hold pixels.
        Bitmap faceMask = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(faceMask);

        for (Face face : faces) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            //make the entire canvas transparent
            maskCanvas.drawARGB(0, 0, 0, 0);
            //draw the face bounds
            paint.setColor(Color.BLACK);
            // The rectangle is first filled black, and then the blurred pixels from the same
            // bounds are drawn over it. Each face on the mask ends up holding the blurred image
            // inside its box.
            maskCanvas.drawPath(pathFromBounds(new RectF(face.getBoundingBox())), paint);

            //draw the blurred bitmap
            maskCanvas.drawBitmap(blurredBitmap, face.getBoundingBox(), face.getBoundingBox(), paint);
        }

        // The mask is drawn at the origin, so the blurred rectangles line up with the faces. All
        // other pixels stay as in the original. With an empty faces list, the copy comes back
        // unchanged.
        cv.drawBitmap(faceMask, 0, 0, null);
        return mutableBitmap;
    }

    private static Bitmap createBlurredBitmap(Context context, Bitmap bitmap) {
        // The image is blurred at half size, so 1000x800 becomes 500x400. Scaling back up at the
        // end spreads the blur over about twice as many original pixels as the radius alone would.
        Bitmap scaledSrcBmp = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * 0.5f),
                Math.round(bitmap.getHeight() * 0.5f),
                true);
        // This creates a bitmap of the scaled size to serve as the output allocation. Its contents
        // are overwritten by copyTo.
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledSrcBmp);

        RenderScript rs = RenderScript.create(context);

        // U8_4 is a four-channel, 8-bit-per-channel element. It is the element type used here for
        // the bitmap allocations that the blur reads and writes.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledSrcBmp);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);

        //Intrinsic Gausian blur filter
        theIntrinsic.setRadius(20f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(blurredBitmap);

        // The blurred image is scaled back to the source dimensions, so face bounding boxes can
        // index both bitmaps with the same coordinates.
        return Bitmap.createScaledBitmap(blurredBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * The face bounds become a closed clockwise rectangle path, which the mask canvas fills with
     * the paint.
     */
    private static Path pathFromBounds(RectF bounds) {
        Path path = new Path();
        path.addRect(bounds, Path.Direction.CW);
        path.close();
        return path;
    }
}
