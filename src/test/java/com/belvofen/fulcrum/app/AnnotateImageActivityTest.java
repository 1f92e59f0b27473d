/*
 * Checks AnnotateImageActivity's save path without running the page's drawing script. The test
 * writes an 8x8 JPEG into the photo file for key "p1" and opens the activity through the intent
 * IntentUtils.annotateMedia builds. It presses Save and checks that the WebView was asked via a
 * javascript: URL. It then answers as the page would, by reflectively calling sendDataUrl on the
 * "andHandler" bridge with a base64 data URL. Finally, the activity must finish with RESULT_OK and
 * a key whose photo file has content.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnotateImageActivityTest
{
    /** The drawing runs in the page's script (shipped, not run here); Save asks the page, and its answer goes through the app's bridge. */
    @Test
    public void savingAnAnnotatedPhotoWritesTheFileAndReturnsIt() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 8x8 bitmap compressed at quality 80 gives real JPEG bytes. They serve both as
        // the file being annotated and as the image the page returns.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        final File photo = Photo.generatePhotoFile(context, "p1", "image/jpeg");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            out.write(jpeg.toByteArray());
        }
        final Intent intent = IntentUtils.annotateMedia(context, photo, Attachment.Type.PHOTO);
        final AnnotateImageActivity activity = Robolectric.buildActivity(AnnotateImageActivity.class, intent).setup().get();

        final ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.annotation_webview));
        // Opening and closing the asset only proves that annotations.html is packaged. A missing
        // asset throws IOException and fails the test.
        activity.getAssets().open("annotations.html").close();
        activity.findViewById(R.id.toolbar_save).performClick();
        assertEquals("javascript:saveAnnotationImage()", page.getLastLoadedUrl());
        // The bridge is reached by reflection through its registered name. NO_WRAP keeps the
        // base64 text on one line inside the data URL.
        final Object bridge = page.getJavascriptInterface("andHandler");
        bridge.getClass().getMethod("sendDataUrl", String.class).invoke(bridge,
                "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final String key = shadowOf(activity).getResultIntent().getStringExtra(AnnotateImageActivity.EXTRA_IMAGE_ANNOTATE_KEY);
        // The returned key is turned back into a file the same way the photo was created. Its
        // length must be above zero, so the decoded image really was written.
        assertTrue(Photo.generatePhotoFile(context, key, "image/jpeg").length() > 0);
    }
}
