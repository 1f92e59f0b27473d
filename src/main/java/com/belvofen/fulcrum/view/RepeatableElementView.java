/*
 * Shows a repeatable field as a tappable row labeled with its item count and passes taps to a
 * listener, which opens the repeatable's items.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableElement;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableValue;

public class RepeatableElementView extends ElementView<RepeatableElement> {

    public interface RepeatableElementViewListener {
        void onRepeatableElementViewSelected(RepeatableElement element);
    }

    private final TextView mItemCountLabel;
    private final String mNoItems;

    private RepeatableElementViewListener mListener;


    public RepeatableElementView(Context context, RepeatableElement element, boolean readOnly) {
        super(context, element, readOnly);

        mItemCountLabel = findViewById(R.id.item_count_label);
        // The zero-item plural is built once and reused whenever there is no repeatable value.
        mNoItems = getResources().getQuantityString(R.plurals.item_count, 0, 0);

        // The whole row is the click target.
        this.setOnClickListener(v -> onRepeatableElementViewClicked());
    }

    public void setRepeatableElementViewListener(RepeatableElementViewListener l) {
        mListener = l;
    }

    @Override
    public void setValue(FormValue value) {
        // Null or any non-repeatable value shows the zero-item text.
        if (value instanceof RepeatableValue) {
            RepeatableValue repeatableValue = (RepeatableValue) value;
            mItemCountLabel.setText(repeatableValue.getDisplayValue());
        } else {
            mItemCountLabel.setText(mNoItems);
        }
    }

    private void onRepeatableElementViewClicked() {
        // Runs the base field click handling before the listener, and even when no listener is
        // set.
        onFieldViewClicked();

        if (null != mListener) {
            mListener.onRepeatableElementViewSelected(getElement());
        }
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_repeatable_element;
    }
}
