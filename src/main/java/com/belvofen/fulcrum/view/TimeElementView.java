/*
 * Shows a TimeElement as a clickable field: a tap runs the base click handling, then asks the
 * listener set through setListener to show a time dialog for the element, and does nothing more if
 * none is set.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;

import com.belvofen.fulcrum.model.field.temporal.time.TimeElement;

public class TimeElementView extends ElementView<TimeElement>
{

    private TimeElementViewListener mListener;

    public TimeElementView(Context context, TimeElement element, boolean readOnly) {
        super(context, element, readOnly);
    }

    public void setListener(TimeElementViewListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onFieldViewClicked()
    {
        super.onFieldViewClicked();
        if (mListener != null)
        {
            mListener.onShowTimeFieldDialog(getElement());
        }
    }

    public interface TimeElementViewListener {
        void onShowTimeFieldDialog(TimeElement timeElement);
    }
}
