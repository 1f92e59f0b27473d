/*
 * Repeatable-item version of the contextual menu. The title comes from the arguments, while the
 * item value and listener come from setters. Every action passes the current item value to the
 * matching listener method, and this menu has no report row.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;

public class ContextualBottomSheetRepeatableMenu extends ContextualBottomSheetMenu {

    private String mTitle;
    private ContextualBottomSheetRepeatableMenuListener mListener;
    /**
     * Set only through setRepeatableItemValue and not saved in state, so after recreation it stays
     * null until it is set again.
     */
    private RepeatableItemValue mItemValue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mTitle = args.getString(ARG_TITLE);
    }

    @Override
    public void onDestroy() {
        // Drops the listener on destroy, so a recreated menu needs setListener again.
        mListener = null;
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected void duplicate(boolean copyLocation, boolean copyValues) {
        mListener.onDuplicate(mItemValue, copyLocation, copyValues);
    }

    @Override
    protected void showOnMap() {
        mListener.onShowLocation(mItemValue);
    }

    @Override
    protected void drivingDirections() {
        mListener.onDrivingDirections(mItemValue);
    }

    @Override
    protected void deleteItem() {
        mListener.onDelete(mItemValue);
    }

    @Override
    protected int getDeleteMessageId() {
        return R.string.repeatable_delete_message;
    }

    public void setListener(ContextualBottomSheetRepeatableMenuListener listener) {
        mListener = listener;
    }

    public void setRepeatableItemValue(RepeatableItemValue itemValue) {
        mItemValue = itemValue;
    }

    public interface ContextualBottomSheetRepeatableMenuListener {
        void onDelete(RepeatableItemValue itemValue);
        void onDuplicate(RepeatableItemValue itemValue, boolean copyLocation, boolean copyValues);
        void onShowLocation(RepeatableItemValue itemValue);
        void onDrivingDirections(RepeatableItemValue itemValue);
    }
}
