/*
 * Renders a hyperlink form field as a button and opens its URL when tapped, preferring a Chrome
 * Custom Tab when no installed app claims the link. setValue takes the URL from the value or the
 * element's default, then either unbinds from the Custom Tabs service (an app can handle the URL)
 * or binds and opens a session so the page can be preloaded. The connection callback, setValue,
 * onVisibilityChanged and the click handler share mBound, mCustomTabsClient, mCustomTabsSession
 * and mUri. onDestroy must run to release the service binding.
 */
package com.belvofen.fulcrum.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkElement;
import com.belvofen.fulcrum.model.field.textual.hyperlink.HyperlinkValue;
import com.belvofen.fulcrum.util.IntentUtils;

public class HyperlinkElementView extends ElementView<HyperlinkElement> {

    private CustomTabsClient mCustomTabsClient;
    private CustomTabsSession mCustomTabsSession;
    /**
     * True once bindCustomTabsService reports the bind started, before the connection arrives;
     * cleared on disconnect or on any unbind here.
     */
    private boolean mBound;
    /**
     * URL the button opens; null leaves a click with only the listener callbacks.
     */
    private Uri mUri;

    private final CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
            // A bind requested in setValue completes here, so the session is usually created here
            // rather than in setValue.
            mBound = true;
            mCustomTabsClient = customTabsClient;
            mCustomTabsClient.warmup(0);
            if (mCustomTabsSession == null) {
                mCustomTabsSession = mCustomTabsClient.newSession(null);
            }
            if (mCustomTabsSession != null) {
                // Hints the current mUri, which setValue may have changed while the bind was still
                // pending.
                mCustomTabsSession.mayLaunchUrl(mUri, null, null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing mBound lets the next setValue bind again instead of assuming a live
            // connection.
            mBound = false;
            mCustomTabsClient = null;
            mCustomTabsSession = null;
        }
    };

    public interface HyperlinkElementViewListener {
        void onClick(Element element);
    }

    private HyperlinkElementViewListener mHyperlinkElementViewListener;

    public HyperlinkElementView(Context context, HyperlinkElement element, boolean readOnly) {
        super(context, element, readOnly);
        Button button = findViewById(R.id.hyperlink_button);
        // A description, when present, replaces the label as the button text.
        if (element.hasDescription()) {
            button.setText(element.getDescription());
        } else {
            button.setText(element.getLabel());
        }

        button.setOnClickListener(v -> onHyperlinkClicked());
    }

    @Override
    public void setValue(FormValue value) {
        super.setValue(value);
        HyperlinkElement element = getElement();
        Uri url = null;
        // A non-empty stored value wins; an empty or non-hyperlink value falls back to the
        // element's default URL, and with neither, url stays null and the reset at the end runs.
        if (value instanceof HyperlinkValue && !value.isEmpty()) {
            HyperlinkValue hyperlinkValue = (HyperlinkValue) value;
            url = hyperlinkValue.getURL();
        } else if (element.hasDefaultURL()) {
            url = element.getDefaultURL();
        }
        Context context = getContext();
        if (url != null) {
            if (!url.isAbsolute()) {
                // relative URLs aren't handled but assume http if no scheme
                url = url.buildUpon().scheme("http").build();
            }
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, url);
            // mUri is set only when IntentUtils accepts this view intent; otherwise control falls
            // through to the reset below.
            if (IntentUtils.isIntentSafe(context, intent)) {
                // intent is safe to proceed
                mUri = url;
                // When an installed app handles the URL, any existing binding is released and the
                // session dropped, so a click uses a plain view intent.
                if (!IntentUtils.getNativeAppPackages(context, url).isEmpty()) {
                    // don't pre-connect since an app is available to handle links
                    if (mBound) {
                        context.unbindService(mConnection);
                        mBound = false;
                    }
                    mCustomTabsSession = null;
                } else {
                    // intent is safe to pre-connect
                    if (!mBound) {
                        // The session is not created here; it arrives later in
                        // onCustomTabsServiceConnected.
                        mBound = CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", mConnection);
                    } else if (mCustomTabsSession == null) {
                        if (mCustomTabsClient != null) {
                            mCustomTabsSession = mCustomTabsClient.newSession(null);
                        }
                    }
                }
                // Hints the new URL immediately when a session already exists.
                if (mCustomTabsSession != null) {
                    mCustomTabsSession.mayLaunchUrl(mUri, null, null);
                }
                // Returning skips the teardown below, which is only for a missing or rejected URL.
                return;
            }
        }
        // couldn't pre-connect
        mUri = null;
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
        }
        mCustomTabsSession = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Re-hints the URL each time the field becomes visible again.
        if (visibility == View.VISIBLE) {
            if (mCustomTabsSession != null) {
                mCustomTabsSession.mayLaunchUrl(mUri, null, null);
            }
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // Unbinds through the context passed in, which should be the one used to bind in setValue.
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
        }
        mHyperlinkElementViewListener = null;
    }

    public void setHyperlinkElementViewListener(HyperlinkElementViewListener l) {
        mHyperlinkElementViewListener = l;
    }

    private void onHyperlinkClicked() {
        onFieldViewClicked();

        if (mHyperlinkElementViewListener != null) {
            mHyperlinkElementViewListener.onClick(getElement());
        }

        Context context = getContext();
        // With no URL set, a click still notifies the listeners but opens nothing.
        if (context != null && mUri != null) {
            // With a session the link opens in a Custom Tab; otherwise a plain view intent lets
            // the system choose the handler.
            if (mCustomTabsSession != null) {
                new CustomTabsIntent.Builder(mCustomTabsSession).build().launchUrl(context, mUri);
            } else {
                context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, mUri));
            }
        }
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_hyperlink_element;
    }
}
