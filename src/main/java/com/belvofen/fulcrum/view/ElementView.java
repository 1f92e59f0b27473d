/*
 * Builds one form field view in three steps. The constructor inflates the layout from
 * getElementViewLayout into this vertical LinearLayout, then calls initialize to find views and
 * wire clicks, then calls update to apply the label, required marker, info icon and visibility.
 * Because initialize and update run inside the base constructor, subclass overrides run before the
 * subclass's own field initializers and constructor body. Taps go to the ElementViewListener, and
 * value edits are reported through notifyOnFormValueDidChange. Both calls are dropped while no
 * listener is set or after onDestroy.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;

/**
 * Base of the classic editor's field views: a label with required marker and info icon, and by
 * default a text field (view_base_element) that shows the value's display text. Subclasses pick
 * their own layout through getElementViewLayout and look up their views in initialize.
 */
public abstract class ElementView<E extends Element> extends LinearLayout {

    public interface ElementViewListener {
        void onFormValueDidChange(ElementView<?> elementView, FormValue value);

        void onElementViewClicked(ElementView<?> elementView);
    }

    public interface ElementViewDataSource {
        Record getRecord();
    }

    private final E mElement;
    private final boolean mReadOnly;
    /**
     * Null means no override, so update falls back to the element's own isRequired; setRequired
     * replaces it for the life of the view.
     */
    private Boolean mRequired;
    private ElementViewListener mListener;
    private ElementViewDataSource mDataSource;

    private TextView mLabelView;
    private View mRequiredView;
    private View mInfoView;
    private EditText mFieldView;

    public ElementView(Context context, E element, boolean readOnly) {
        super(context);
        mElement = element;
        mReadOnly = readOnly;
        setOrientation(VERTICAL);
        // Attaches the layout under this view, so a subclass's layout root ends up as child 0.
        inflate(context, getElementViewLayout(), this);
        initialize();
        update();
    }

    protected int getElementViewLayout() {
        return R.layout.view_base_element;
    }

    /**
     * Any lookup may return null when a subclass layout lacks that id; the null checks here and in
     * update keep such layouts working.
     */
    protected void initialize() {
        mLabelView = findViewById(R.id.element_label);
        mRequiredView = findViewById(R.id.element_required);
        mInfoView = findViewById(R.id.element_info);
        mFieldView = findViewById(R.id.element_field);

        // The icon is only made visible when the element has a description; see update.
        if (mInfoView != null) {
            mInfoView.setOnClickListener(v ->
                    Toast.makeText(getContext(), mElement.getDescription(), Toast.LENGTH_LONG).show());
        }
        if (mFieldView != null) {
            // Every field view uses the same ids, so their text comes only from setValue.
            mFieldView.setSaveEnabled(false);
            // Fields that take no typing (choices, dates, ...) open their dialog on a tap.
            mFieldView.setFocusable(false);
            // Routing through onFieldViewClicked lets subclasses change what a tap on the field
            // does.
            mFieldView.setOnClickListener(v -> onFieldViewClicked());
        }
    }

    /**
     * Applies the element's label, requirement and visibility, which conditions may have changed.
     */
    public void update() {
        if (mLabelView != null) {
            mLabelView.setText(mElement.getLabel());
        }
        if (mRequiredView != null) {
            boolean required = mRequired != null ? mRequired : mElement.isRequired();
            mRequiredView.setVisibility(required ? View.VISIBLE : View.GONE);
        }
        if (mInfoView != null) {
            mInfoView.setVisibility(mElement.hasDescription() ? View.VISIBLE : View.GONE);
        }
        // Hiding uses GONE, so a hidden field takes no space in the form.
        setVisibility(mElement.isHidden() ? View.GONE : View.VISIBLE);
    }

    public void setValue(FormValue value) {
        if (mFieldView != null) {
            // A null value clears the text through setValue(String); the whole call is skipped
            // when the layout has no field view.
            setValue(value == null ? null : value.getDisplayValue());
        }
    }

    /**
     * Unlike the public overload, this method does not check for the field view. Only call it, and
     * the field helpers below, when the layout contains element_field.
     */
    protected void setValue(String text) {
        mFieldView.setText(text);
    }

    public void onDestroy(Context context) {
        // Drops both references, so later taps and value changes are no longer reported.
        mListener = null;
        mDataSource = null;
    }

    public E getElement() {
        return mElement;
    }

    public boolean isReadOnly() {
        // Either flag makes the field read-only; the element's disabled state is read on each call
        // rather than cached.
        return mReadOnly || mElement.isDisabled();
    }

    public void setRequired(boolean required) {
        mRequired = required;
        // Calls update right away, so the marker reflects the new requirement.
        update();
    }

    public void setElementViewListener(ElementViewListener listener) {
        mListener = listener;
    }

    public void setElementViewDataSource(ElementViewDataSource dataSource) {
        mDataSource = dataSource;
    }

    protected ElementViewDataSource getElementViewDataSource() {
        return mDataSource;
    }

    protected void onFieldViewClicked() {
        if (mListener != null) {
            mListener.onElementViewClicked(this);
        }
    }

    protected void notifyOnFormValueDidChange(FormValue value) {
        if (mListener != null) {
            mListener.onFormValueDidChange(this, value);
        }
    }

    protected EditText getFieldView() {
        return mFieldView;
    }

    protected String getFieldValue() {
        return mFieldView.getText().toString();
    }

    protected void clearFieldValue() {
        mFieldView.setText("");
    }

    protected void addFieldTextChangedListener(TextWatcher watcher) {
        mFieldView.addTextChangedListener(watcher);
    }

    protected void setFieldInputType(int inputType) {
        mFieldView.setInputType(inputType);
    }

    protected void setFieldKeyListener(KeyListener keyListener) {
        mFieldView.setKeyListener(keyListener);
    }

    protected void setFieldImeOptions(int imeOptions) {
        mFieldView.setImeOptions(imeOptions);
    }
}
