/*
 * Builds a single-line text field and an icon in code, puts the icon at the end edge with the
 * field filling the space before it, and reports every edit of the field's text to an optional
 * listener. As a menu action view it focuses the field when expanded. When collapsed it empties
 * the field, drops focus and hides the keyboard through KeyboardUtils.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.KeyboardUtils;

/**
 * A search field with a barcode icon at its end, used as a menu item's action view or inside a
 * layout. Every change of the text is passed to the listener.
 */
public class SearchRelativeLayout extends RelativeLayout implements MenuItem.OnActionExpandListener {

    public interface OnSearchQueryChangedListener {
        void onSearchQueryChanged(String query);
    }

    private final EditText mSearchEditText;
    private final ImageView mImageView;
    /**
     * Null until set, and it may be replaced or set to null at any time; afterTextChanged reads it
     * again on every edit.
     */
    private OnSearchQueryChangedListener mOnSearchQueryChangedListener;

    public SearchRelativeLayout(Context context) {
        this(context, null);
    }

    public SearchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mImageView = new ImageView(context);
        // This id lets the text field's START_OF rule anchor to the icon, so the field ends where
        // the icon begins instead of running under it.
        mImageView.setId(R.id.search_barcode_icon);
        mImageView.setImageResource(android.R.drawable.ic_menu_camera);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_END);
        iconParams.addRule(CENTER_VERTICAL);
        addView(mImageView, iconParams);

        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine(true);
        mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(START_OF, R.id.search_barcode_icon);
        textParams.addRule(CENTER_VERTICAL);
        addView(mSearchEditText, textParams);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change, whether typed or set in code, and passes the whole
                // current text. With no listener set, the edit is not reported.
                if (mOnSearchQueryChangedListener != null)
                    mOnSearchQueryChangedListener.onSearchQueryChanged(s.toString());
            }
        });
    }

    /**
     * Text set on the returned field also passes through the watcher, so it reaches the listener
     * like typing does.
     */
    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public OnSearchQueryChangedListener getOnSearchQueryChangedListener() {
        return mOnSearchQueryChangedListener;
    }

    public void setOnSearchQueryChangedListener(OnSearchQueryChangedListener listener) {
        mOnSearchQueryChangedListener = listener;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Focusing the field puts the cursor in it right away; returning true lets the menu item
        // expand.
        mSearchEditText.requestFocus();
        return true;
    }

    /**
     * Collapsing clears the query, which the listener hears as an empty search.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // setText triggers the watcher before focus is cleared and the keyboard is hidden, so the
        // listener hears the empty query first.
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
        KeyboardUtils.hideSoftKeyboard(getContext(), mSearchEditText);
        // Returning true lets the menu item collapse.
        return true;
    }
}
