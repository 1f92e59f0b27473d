/*
 * Shows a nested section as a single tappable row; a tap anywhere on the view hands its
 * SectionElement to the registered listener, which decides how to open the section.
 */
package com.belvofen.fulcrum.view;

import android.content.Context;
import android.view.View;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.SectionElement;

public class NestedSectionElementView extends ElementView<SectionElement> implements View.OnClickListener{

    public interface NestedSectionElementViewListener {
        void onNestedSectionElementViewSelected(SectionElement section);
    }

    private NestedSectionElementViewListener mListener;

    public NestedSectionElementView(Context context, SectionElement element, boolean readOnly) {
        super(context, element, readOnly);

        // The whole view is the click target, not a child button.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener registered a tap does nothing.
        if (null != mListener) {
            mListener.onNestedSectionElementViewSelected(getElement());
        }
    }

    public void setNestedSectionElementViewListener(NestedSectionElementViewListener l) {
        mListener = l;
    }

    @Override
    protected int getElementViewLayout() {
        return R.layout.view_nested_section_element;
    }
}
