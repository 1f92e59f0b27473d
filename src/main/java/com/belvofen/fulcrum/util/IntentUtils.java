/*
 * Builds Android intents for viewing, annotating, sharing, emailing and capturing attachment files
 * and for opening driving directions. Most builders turn a File into a shareable content Uri
 * through FileUtils, pick a MIME type through MimeUtils and set URI grant flags. Each builder then
 * passes its intent to showIntentSafe, which asks PackageManager for a default activity and shows
 * a toast when none exists; in that case the builder returns null instead of the intent. Callers
 * start the returned intent themselves and must handle null. getNativeAppPackages separately lists
 * the apps that handle a Uri, leaving out those that also open a plain web link.
 */
package com.belvofen.fulcrum.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.AnnotateImageActivity;
import com.belvofen.fulcrum.model.field.attachment.Attachment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentUtils {

    public static @Nullable
    Intent viewMedia(Context context, File file, Attachment.Type type) {
        Uri uri = FileUtils.getShareableUriForFile(context, file);

        String mimeType = MimeUtils.getMimeType(uri, type);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // setFlags replaces any earlier flags. The read grant lets the viewer open the content
        // Uri, and NO_HISTORY keeps the viewer off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

        if(!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;
    }

    public static @Nullable Intent annotateMedia(Context context, File file, Attachment.Type type) {
        Uri uri = FileUtils.getShareableUriForFile(context, file);

        String mimeType = MimeUtils.getMimeType(uri, type);

        // The intent comes from AnnotateImageActivity with the file path already supplied.
        // setFlags below overwrites any flags it carried, and the write grant gives the target
        // write access to the Uri as well as read access.
        Intent intent = AnnotateImageActivity.onImageAnnotation(context, file.getPath());
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;
    }

    public static @Nullable Intent viewPDF(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getShareableUriForFile(context, file), "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

        if (!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;

    }

    public static @Nullable Intent viewUnknown(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileUtils.getExtension(file.getName());

        String mimeType = MimeUtils.getMimeType(file.getName(), Attachment.Type.FORM_ATTACHMENT);
        // The Uri is built directly with the authority package name plus ".fileprovider", which
        // must match a provider in the manifest. getUriForFile throws IllegalArgumentException for
        // a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext()
                        .getPackageName() + ".fileprovider",
                file);
        // addFlags keeps any existing flags, and unlike the other viewers this intent gets no
        // NO_HISTORY.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, mimeType);

        if (!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;
    }

    public static @Nullable Intent shareMedia(Activity activity, File file, Attachment.Type type) {
        Uri uri = FileUtils.getShareableUriForFile(activity, file);

        String mimeType = MimeUtils.getMimeType(uri, type);

        // ShareCompat builds an ACTION_SEND intent carrying the Uri as its stream extra.
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setStream(uri)
                .setType(mimeType)
                .getIntent();
        // This replaces every flag the builder set with just these two.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

        if(!showIntentSafe(activity, intent)) {
            return null;
        }

        return intent;
    }

    public static @Nullable Intent sendEmail(Activity activity, String[] emails, String subjectText, @Nullable File file) {

        Uri uri = FileUtils.getShareableUriForFile(activity, file);

        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(activity);

        if (emails != null) {
            shareIntentBuilder.setEmailTo(emails);
        }
        if (!TextUtils.isEmpty(subjectText)) {
            shareIntentBuilder.setSubject(subjectText);
        }

        String mimeType;
        int flags;
        // Only an attached file needs a stream and a read grant. Without a file the intent is
        // plain text and carries no Uri to grant.
        if (file != null) {
            mimeType = MimeUtils.getMimeType(file, null);
            shareIntentBuilder.setStream(uri);

            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY;
        } else {
            mimeType = "text/plain";

            flags = Intent.FLAG_ACTIVITY_NO_HISTORY;
        }

        shareIntentBuilder.setType(mimeType);

        Intent shareIntent = shareIntentBuilder.getIntent();
        shareIntent.setFlags(flags);

        if (showIntentSafe(activity, shareIntent)) {
            return shareIntent;
        }

        return null;
    }

    public static @Nullable Intent captureImage(Context context, File file) {
        Uri uri = FileUtils.getShareableUriForFile(context, file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app where to write the full-size photo rather than
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        if(!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;
    }

    public static @Nullable
    Intent getDrivingDirections(Context context, LatLng destination) {
        return getDrivingDirections(context, destination.latitude, destination.longitude);
    }

    public static @Nullable
    Intent getDrivingDirections(Context context, double latitude, double longitude) {
        // Doubles are concatenated with Double.toString. For example, 45.5 and -122.6 give
        // daddr=45.5,-122.6, but a value such as 0.0001 becomes 1.0E-4.
        String geoUrl = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl));

        if(!showIntentSafe(context, intent)) {
            return null;
        }

        return intent;
    }

    /**
     * Returns the same result as isIntentSafe. When false, it shows a long toast from the
     * no_activity string, formatted with the action and the data string; the data string is null
     * when the intent has no data Uri, as with captureImage. Toasts need a thread with a Looper.
     */
    public static boolean showIntentSafe(Context context, Intent intent) {
        boolean safe = isIntentSafe(context, intent);
        if (!safe) {
            String action = intent.getAction();
            String data = intent.getDataString();
            Toast.makeText(context, context.getString(R.string.no_activity, action, data), Toast.LENGTH_LONG).show();
        }
        return safe;
    }

    public static boolean isIntentSafe(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, the set startActivity uses
        // for implicit intents. Package visibility rules can also hide installed handlers from
        // this query.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = activities.size();
        return size > 0;
    }

    // Packages that handle the given uri, excluding those that handle any generic web link (browsers).
    public static Set<String> getNativeAppPackages(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        // Any generic http link resolves to browsers, so this query yields the set to subtract.
        // For example, if the Uri opens in a maps app and a browser, only the maps package
        // remains.
        Intent dummyUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        Set<String> browserAppPackageNames = extractPackagenames(pm.queryIntentActivities(dummyUriIntent, 0));
        Set<String> appPackageNames = extractPackagenames(pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0));
        appPackageNames.removeAll(browserAppPackageNames);
        return appPackageNames;
    }

    private static Set<String> extractPackagenames(List<ResolveInfo> resolveInfos) {
        Set<String> packagenames = new HashSet<>();
        for (ResolveInfo info : resolveInfos) {
            // Collecting into a set collapses several matching activities from one package into a
            // single entry.
            packagenames.add(info.activityInfo.packageName);
        }
        return packagenames;
    }

}
