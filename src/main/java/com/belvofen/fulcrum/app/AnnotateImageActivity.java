/*
 * Hosts an image annotation screen in which a WebView page does the drawing, while native
 * toolbars, menus, a pencil bottom sheet and a text dialog send it commands as javascript: URLs.
 * Once the page has loaded, the image path from the launching intent is passed to the page's
 * setupImage. The page calls back through the andHandler bridge to report dirty state and stamp
 * selection. On save, the bridge's sendDataUrl writes the delivered picture to a JPEG file and
 * returns it to the caller as a content URI. Color and brush width chosen natively are kept in
 * fields and pushed to the page when drawing starts or a stamp is placed.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.util.BitmapUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Acts both as the pencil sheet's Properties listener and as the callback for the undo/redo action
 * mode started by goToActionMode.
 */
public class AnnotateImageActivity extends FulcrumActivity implements AnnotatePencilBottomSheetFragment.Properties, android.view.ActionMode.Callback
{
    /**
     * Result extra keys, filled by saveAnnotationImage with the generated file key and the file's
     * content URI.
     */
    public static final String EXTRA_IMAGE_ANNOTATE_KEY = "AnnotateImageActivity.IMAGE_ANNOTATE_KEY";
    public static final String EXTRA_IMAGE_ANNOTATE_URI = "AnnotateImageActivity.IMAGE_ANNOTATE_URI";

    /**
     * Key for the absolute file path of the image to annotate; it is read only in onCreate.
     */
    private static final String EXTRA_IMAGE_PATH = "AnnotateImageActivity.IMAGE_PATH";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mSave;
    private TextView mClearText;
    private AnnotatePencilBottomSheetFragment mAnnotatePencilBottomSheetFragment;
    /**
     * Current color as an ARGB int, mirrored in mColorHexString as #RRGGBB for the page; for
     * example 0xFF00FF00 gives #00FF00, because the mask drops the alpha byte.
     */
    private int mColorCode;
    private String mColorHexString;
    /**
     * Line width sent through setLineWidth; it starts at 7 and is later replaced by the seek bar
     * progress divided by ten.
     */
    private int mBrushSize = 7;
    private String mUserText;
    private boolean mIsStampSelected;
    /**
     * Set by the page through setIsDirty; it decides whether Back asks before leaving and whether
     * Save is shown.
     */
    private boolean mIsDirty;
    private String mPath;
    private File mAttachmentImage;

    /**
     * The saved image comes back only through setResult, so the caller receives it only when it
     * starts this intent for a result.
     */
    public static Intent onImageAnnotation(Context context, String path)
    {
        Intent intent = new Intent(context, AnnotateImageActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, path);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotate_image);
        Toolbar toolbar = findViewById(R.id.annotate_toolbar);
        setSupportActionBar(toolbar);
        setTitle(null);

        mAnnotatePencilBottomSheetFragment = new AnnotatePencilBottomSheetFragment();
        mAnnotatePencilBottomSheetFragment.setPropertiesChangeListener(this);
        mAnnotatePencilBottomSheetFragment.setCancelable(false);

        // A new instance starts at 0 here, so the default drawing color comes from R.color.white,
        // also kept as a hex string for the page.
        if (mColorCode == 0)
        {
            mColorCode = ContextCompat.getColor(this, R.color.white);
            mColorHexString = String.format("#%06X", (0xFFFFFF & mColorCode));
        }

        mProgressBar = findViewById(R.id.progressBar);
        mSave = findViewById(R.id.toolbar_save);
        // Save shows the spinner and asks the page to export; sendDataUrl on the bridge then
        // writes the file and finishes, or hides the spinner if writing fails.
        mSave.setOnClickListener(view -> {
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.loadUrl("javascript:saveAnnotationImage()");
        });
        mClearText = findViewById(R.id.toolbar_clear_text);
        mClearText.setOnClickListener(view -> clearStamp());
        mWebView = findViewById(R.id.annotation_webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript drives every tool, and file access lets the asset page load the image from a
        // local file path.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.addJavascriptInterface(new AnnotationInterface(this), "andHandler");
        mWebView.loadUrl("file:///android_asset/annotations.html");

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            mPath = extras.getString(EXTRA_IMAGE_PATH);
        }

        // The image can only be injected after annotations.html has loaded, so setupImage is sent
        // from onPageFinished; if the file does not exist, no image is sent to the page.
        mWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                mAttachmentImage = new File(mPath);
                if (mAttachmentImage.exists())
                {
                    mWebView.loadUrl("javascript:setupImage('" + mAttachmentImage.getAbsolutePath() + "')");
                }
            }
        });

        // Page console output goes to the app log; returning true marks each message as handled.
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                FulcrumLogger.log("JSLog = " + cmsg.message());
                return true;
            }
        });

        // Remote WebView debugging is switched on only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    @Override
    public void onBackPressed()
    {
        // With unsaved changes Back asks first; Discard finishes without setting a result, so the
        // caller receives RESULT_CANCELED.
        if (mIsDirty)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.record_unsaved_changes_title)
                    .setMessage(R.string.annotate_unsaved_changes_message)
                    .setPositiveButton(R.string.discard, (dialog, which) -> finish())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_annotate_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // Any selected stamp is deselected on the page before the text dialog or the pencil
            // tool takes over.
            case R.id.menu_item_text:
                if (mIsStampSelected)
                {
                    mWebView.loadUrl("javascript:deselectStamp()");
                }
                displayTextBox();
                return true;
            case R.id.menu_item_paint:
                if (mIsStampSelected)
                {
                    mWebView.loadUrl("javascript:deselectStamp()");
                }
                // A fragment instance cannot be added twice, so a tap while the sheet is already
                // showing does nothing and returns false.
                if (!mAnnotatePencilBottomSheetFragment.isAdded())
                {
                    mAnnotatePencilBottomSheetFragment.show(getSupportFragmentManager(), mAnnotatePencilBottomSheetFragment.getTag());
                    mWebView.loadUrl("javascript:pencil()");
                    return true;
                }
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called on the UI thread from the bridge; it keeps the Save button in step with the dirty
     * flag.
     */
    private void setImageIsDirty(boolean isDirty)
    {
        mIsDirty = isDirty;

        enableSave(mIsDirty);
    }

    /**
     * The URI is both an extra and the intent data, and the read and write grants let the receiver
     * open the content URI before this screen finishes.
     */
    private void saveAnnotationImage(String key, Uri imageUri)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra(EXTRA_IMAGE_ANNOTATE_KEY, key);
        intent.putExtra(EXTRA_IMAGE_ANNOTATE_URI, imageUri);
        intent.setData(imageUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void displayTextBox()
    {
        AnnotateStampDialogFragment.show(this, "", mColorCode).setOnStampEditorListener(new AnnotateStampDialogFragment.StampEditor()
        {
            @Override
            public void onDone(String userInputText, int color)
            {
                mUserText = userInputText;
                mColorCode = color;
                mColorHexString = String.format("#%06X", (0xFFFFFF & mColorCode));
                // Escape the text so it stays inside the single-quoted JavaScript string
                String escapedText = mUserText.replace("\\", "\\\\").replace("'", "\\'");
                // Sends three calls in one URL: stampText gets the text joined to its color by
                // '|', for example 'Hi' + '|' + '#FF0000', followed by setColor with the same
                // color and then defaultTool.
                mWebView.loadUrl("javascript:stampText('" + escapedText + "' + '|' + '" + mColorHexString + "'), " +
                        "setColor('" + mColorHexString + "'), " +
                        "defaultTool()");
            }

            @Override
            public void onColorChanged(int color)
            {
                mColorHexString = String.format("#%06X", (0xFFFFFF & mColorCode));
            }
        });
    }

    /**
     * The parameter shadows the field. When false, Save becomes INVISIBLE, so it keeps its space
     * in the toolbar, and it stops taking clicks.
     */
    private void enableSave(boolean mIsDirty)
    {
        if (mIsDirty)
        {
            mSave.setVisibility(View.VISIBLE);
            mSave.setTextColor(Color.WHITE);
            mSave.setClickable(true);
        }
        else
        {
            mSave.setVisibility(View.INVISIBLE);
            mSave.setClickable(false);
        }
    }

    /**
     * Resets the local selection first so the Clear button hides, then removes the stamp on the
     * page.
     */
    private void clearStamp()
    {
        mIsStampSelected = false;
        setStampSelected(mIsStampSelected);
        mWebView.loadUrl("javascript:clearStamp()");
    }

    /**
     * Driven by the page through stampSelected; the Clear button is shown and clickable only while
     * a stamp is selected.
     */
    private void setStampSelected(boolean mIsStampSelected)
    {
        this.mIsStampSelected = mIsStampSelected;
        if (mIsStampSelected)
        {
            mClearText.setVisibility(View.VISIBLE);
            mClearText.setTextColor(Color.WHITE);
            mClearText.setClickable(true);
        }
        else
        {
            mClearText.setVisibility(View.INVISIBLE);
            mClearText.setClickable(false);
        }
    }

    /**
     * Inflates undo and redo into the action mode and forces every item onto the bar rather than
     * an overflow menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.context_annotate_image, menu);
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_item_undo:
                mWebView.loadUrl("javascript:undoDrawing()");
                return true;
            case R.id.menu_item_redo:
                mWebView.loadUrl("javascript:redoDrawing()");
                return true;
        }
        // Items other than undo and redo are reported as not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode)
    {
        // Leaving undo/redo mode sends defaultTool to the page.
        mWebView.loadUrl("javascript:defaultTool()");
    }


    private class AnnotationInterface
    {

        final Context mContext;

        AnnotationInterface(Context c)
        {
            mContext = c;
        }

        @JavascriptInterface
        public void enableJsSave(final boolean enable)
        {
            runOnUiThread(() -> enableSave(enable));
        }

        @JavascriptInterface
        public void setIsDirty(final boolean isDirty)
        {
            runOnUiThread(() -> setImageIsDirty(isDirty));
        }

        @JavascriptInterface
        public void stampSelected(final boolean isSelected)
        {
            runOnUiThread(() -> setStampSelected(isSelected));
        }

        @JavascriptInterface
        public void sendDataUrl(String dataUrl)
        {
            // An empty data URL is ignored.
            if (!dataUrl.isEmpty())
            {
                byte[] imageData;
                // The first element from splitDataUrl is turned into JPEG bytes, and a fresh UUID
                // names the new photo file and becomes the returned key.
                String[] data = BitmapUtils.splitDataUrl(dataUrl);
                imageData = BitmapUtils.getByteArray(data[0], Bitmap.CompressFormat.JPEG);
                String key = UUID.randomUUID().toString();
                File file = Photo.generatePhotoFile(mContext, key, "image/jpeg");

                try (FileOutputStream fos = new FileOutputStream(file))
                {
                    fos.write(imageData);
                }
                catch (IOException | NullPointerException e)
                {
                    FulcrumLogger.log(e);
                    runOnUiThread(() -> mProgressBar.setVisibility(View.GONE));
                    return;
                }

                // getUriForFile succeeds only when this authority matches a FileProvider declared
                // in the manifest; the caller receives the resulting content URI.
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                saveAnnotationImage(key, imageUri);

            }
        }
    }

    /**
     * Called from the pencil sheet's Done button; it pushes the stored color and width to the
     * page, then dismisses the sheet.
     */
    @Override
    public void onDraw()
    {
        mWebView.loadUrl("javascript:setColor('" + mColorHexString + "')");
        mWebView.loadUrl("javascript:setLineWidth('" + mBrushSize + "')");
        mAnnotatePencilBottomSheetFragment.dismiss();
    }

    @Override
    public void onColorChanged(int color)
    {
        mColorHexString = String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Integer division scales seek bar progress to a line width; for example 45 becomes 4, and
     * anything below 10 becomes 0.
     */
    @Override
    public void onBrushSizeChanged(int brushSize)
    {
        mBrushSize = brushSize / 10;
    }

    /**
     * Starts undo/redo mode with this activity as its callback.
     */
    @Override
    public void goToActionMode()
    {
        startActionMode(this);
    }
}
