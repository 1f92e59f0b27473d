/*
 * Builds a themed dialog from a title, message, ordered button titles and an optional text field,
 * which callers set before the view is created. onCreateView inflates a fixed layout and fills it
 * from those fields, then lets subclasses append their own content through onCreateContentView.
 * Each button click hides the keyboard, dismisses, captures the text field's contents for
 * getTextInput and reports the button's position to the listener. Title, message, button titles
 * and text-field settings round-trip through the saved state; the listener does not and must be
 * set again after recreation. The back key is routed to an overridable hook.
 */
package com.belvofen.fulcrum.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThemedCustomDialogFragment extends FulcrumDialogFragment implements DialogInterface.OnKeyListener {

    private static final String STATE_TITLE = "STATE_TITLE";
    private static final String STATE_MESSAGE = "STATE_MESSAGE";
    private static final String STATE_BUTTONS = "STATE_BUTTONS";
    private static final String STATE_TEXT_FIELD_PLACEHOLDER = "STATE_TEXT_FIELD_PLACEHOLDER";
    private static final String STATE_TEXT_FIELD = "STATE_TEXT_FIELD";

    /**
     * Map from lowercase English action words to localized button labels, shared by all instances
     * and filled from the application's resources on first use.
     */
    private static HashMap<String, String> sCommonActions;
    private LinearLayout mButtonsContainer;
    /**
     * Button labels in display order; each label's position becomes the index passed to the
     * listener.
     */
    private List<String> mButtonTitles = new ArrayList<>();
    /**
     * Views built from mButtonTitles; the list is emptied and rebuilt on each configureButtons
     * call.
     */
    private List<Button> mButtons = new ArrayList<>();
    private ThemedCustomDialogFragmentListener mListener;
    private TextView mMessageView;
    private String mTitle;
    private String mMessage;
    private EditText mTextField;
    private ViewGroup mTextContainer;
    private boolean mTextFieldEnabled;
    private String mTextFieldPlaceholder;
    /**
     * Snapshot of the text field taken when a button is clicked; it stays null until then.
     */
    private String mTextInput;
    private TextView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar; the layout supplies its own title view.
        setStyle(STYLE_NO_TITLE, getTheme());
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(STATE_TITLE);
            mMessage = savedInstanceState.getString(STATE_MESSAGE);

            // A missing array yields no buttons.
            String[] titles = savedInstanceState.getStringArray(STATE_BUTTONS);
            if (titles != null) {
                mButtonTitles = Arrays.asList(titles);
            } else {
                mButtonTitles = Collections.emptyList();
            }

            mTextFieldPlaceholder = savedInstanceState.getString(STATE_TEXT_FIELD_PLACEHOLDER);
            // Defaults to false when the key is absent.
            mTextFieldEnabled = savedInstanceState.getBoolean(STATE_TEXT_FIELD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_themed_fragment, container, false);
        mTitleView = (TextView) view.findViewById(R.id.title_view);
        mMessageView = (TextView) view.findViewById(R.id.message_view);

        // margin_16 is used as the message's right padding and as the root's left and top padding;
        // the message also gets it as top padding, but only when there is no title.
        int messageMarginPx = (int) view.getContext().getResources().getDimension(R.dimen.margin_16);
        int vMessageMarginPx = hasTitle() ? 0 : messageMarginPx;

        mMessageView.setPadding(0, vMessageMarginPx, messageMarginPx, 0);
        view.setPadding(messageMarginPx, messageMarginPx, 0, 0);

        ViewGroup contentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        mButtonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);
        mTextContainer = (ViewGroup) view.findViewById(R.id.text_container);
        mTextField = (EditText) view.findViewById(R.id.text_field);

        // These run after every view is found and read the fields that were set before showing or
        // restored in onCreate.
        configureMessage();
        configureButtons();
        configureTextField();
        // Applies mTitle here because a setTitle call made before the view existed only stored the
        // value.
        layoutTitle(mTitle);

        // Subclass content is added after the built-in views are configured; returning null adds
        // nothing.
        View contentView = onCreateContentView(inflater, contentContainer, savedInstanceState);
        if (contentView != null) {
            contentContainer.addView(contentView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Routes dialog key events to onKey, and resizes the window when the soft keyboard
            // appears.
            dialog.setOnKeyListener(this);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mTitle);
        outState.putString(STATE_MESSAGE, mMessage);

        // The list is copied into a String array because the bundle stores string arrays, not
        // lists.
        String[] titles = new String[mButtonTitles.size()];
        outState.putStringArray(STATE_BUTTONS, mButtonTitles.toArray(titles));

        outState.putBoolean(STATE_TEXT_FIELD, mTextFieldEnabled);
        outState.putString(STATE_TEXT_FIELD_PLACEHOLDER, mTextFieldPlaceholder);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the release of the back key is considered; true consumes it, and with the default
        // onBackButtonClicked returning false the dialog closes normally.
        return keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_UP
                && onBackButtonClicked();
    }

    /**
     * Updates the visible title immediately if the view exists; otherwise onCreateView applies it
     * later.
     */
    public void setTitle(String value) {
        mTitle = value;
        layoutTitle(value);
    }

    /**
     * Unlike setTitle this does not refresh a view that is already shown; it only takes effect in
     * onCreateView.
     */
    public void setMessage(String value) {
        mMessage = value;
    }

    public void setListener(ThemedCustomDialogFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Buttons are built only in onCreateView, so titles added after that do not appear.
     */
    public void addButton(String title) {
        mButtonTitles.add(title);
    }

    public void setTextFieldEnabled(boolean enabled) {
        mTextFieldEnabled = enabled;
    }

    public void setTextFieldPlaceholder(String placeholder) {
        mTextFieldPlaceholder = placeholder;
    }

    public String getTextInput() {
        return mTextInput;
    }

    /**
     * mTextField still holds its view after dismiss, so the text can be read; it is stored before
     * the listener runs so the listener can call getTextInput.
     */
    protected void onButtonClicked(int index) {
        KeyboardUtils.hideDialogSoftKeyboard(getActivity(), getView());
        dismiss();
        mTextInput = mTextField.getText().toString();
        if (mListener != null) mListener.onButtonClicked(index);
    }

    /**
     * Subclasses return true to swallow the back key and keep the dialog open.
     */
    protected boolean onBackButtonClicked() {
        return false;
    }

    /**
     * Subclass hook; the returned view is appended inside the content container.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected boolean hasTitle() {
        return !TextUtils.isEmpty(mTitle);
    }

    protected boolean hasButtons() {
        return !mButtonTitles.isEmpty();
    }

    private void layoutTitle(String value) {
        if (mTitleView == null) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            mTitleView.setText(value);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    private void configureMessage() {
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
        }
    }

    /**
     * Matching is case-insensitive on the whole label, so "OK", "ok" and "Okay" all map to the
     * okay string; unmatched or null labels pass through unchanged.
     */
    private String getCommonActionTitle(String value) {
        if (sCommonActions == null) {
            sCommonActions = new HashMap<>();
            sCommonActions.put("okay", Fulcrum.getInstance().getString(R.string.okay));
            sCommonActions.put("ok", Fulcrum.getInstance().getString(R.string.okay));
            sCommonActions.put("yes", Fulcrum.getInstance().getString(R.string.yes));
            sCommonActions.put("no", Fulcrum.getInstance().getString(R.string.no));
            sCommonActions.put("cancel", Fulcrum.getInstance().getString(R.string.cancel));
            sCommonActions.put("done", Fulcrum.getInstance().getString(R.string.done));
            sCommonActions.put("delete", Fulcrum.getInstance().getString(R.string.delete));
            sCommonActions.put("clear", Fulcrum.getInstance().getString(R.string.clear));
        }

        if (value != null) {
            String common = sCommonActions.get(value.toLowerCase());
            if (common != null) {
                value = common;
            }
        }

        return value;
    }

    private void configureButtons() {
        mButtons.clear();
        ArrayList<String> buttons = new ArrayList<>();
        // Only String entries are kept, so null titles are dropped and the indices of later
        // buttons shift down by one.
        for (Object button : mButtonTitles) {
            if (button instanceof String) {
                buttons.add((String) button);
            }
        }

        // More than three buttons are stacked vertically at full width, and up to three sit in one
        // row at their natural width; four titles, for example, produce a vertical list.
        int orientation = buttons.size() > 3 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        mButtonsContainer.setOrientation(orientation);

        for (String title : buttons) {
            Button button = new Button(getContext(), null, R.attr.buttonBarButtonStyle);
            button.setText(getCommonActionTitle(title));

            int width = orientation == LinearLayout.VERTICAL ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The index is the button's position among the buttons built so far, copied into a
            // final local so the lambda can capture it.
            final int index = mButtons.size();
            button.setOnClickListener(view -> onButtonClicked(index));

            mButtons.add(button);
            mButtonsContainer.addView(button);
        }
    }

    private void configureTextField() {
        // GONE rather than INVISIBLE, so a disabled field takes no space.
        mTextContainer.setVisibility(mTextFieldEnabled ? View.VISIBLE : View.GONE);

        if (mTextFieldPlaceholder != null) {
            mTextField.setHint(mTextFieldPlaceholder);
        }
    }

    public interface ThemedCustomDialogFragmentListener {
        void onButtonClicked(int which);
    }

}
