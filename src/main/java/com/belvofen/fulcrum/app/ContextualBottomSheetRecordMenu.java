/*
 * Record version of the contextual menu. It reads its title, adapter position and record id from
 * the fragment arguments and forwards each action to a listener. The record id goes with
 * duplicate, delete and report, and the adapter position goes with show-on-map and directions. It
 * adds a generate-report row that is shown only when the active role can generate reports.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Account;

public class ContextualBottomSheetRecordMenu extends ContextualBottomSheetMenu {

    /**
     * Argument key for the list position that is passed back for the map and directions actions.
     */
    public static final String ARG_POSITION = "fulcrum:arg:contextual_menu_position";
    public static final String ARG_ID = "fulcrum:arg:contextual_menu_id";

    private String mTitle;
    private int mAdapterPosition;
    private long mItemId;
    private ContextualBottomSheetRecordMenuListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, because they are read without a null check.
        Bundle args = getArguments();
        mTitle = args.getString(ARG_TITLE);
        mAdapterPosition = args.getInt(ARG_POSITION);
        mItemId = args.getLong(ARG_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // The base method is annotated nullable, so the report row is looked up only when a layout
        // was returned.
        if (layout != null) {
            LinearLayout generateReport = layout.findViewById(R.id.layout_generate_report);
            if (Account.getActiveAccount(getContext()).getRole().canGenerateReports()) {
                generateReport.setVisibility(View.VISIBLE);
                generateReport.setOnClickListener(v -> {
                    // The listener must be set through setListener before any row is tapped. It is
                    // null before that call and after onDestroy.
                    mListener.onGenerate(mItemId);
                    this.dismiss();
                });
            } else {
                generateReport.setVisibility(View.GONE);
            }
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        // Dropping the listener on destroy means a recreated menu needs setListener again before
        // its rows can work.
        mListener = null;
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return mTitle;
    }

    @Override
    protected void duplicate(boolean copyLocation, boolean copyValues) {
        mListener.onDuplicate(mItemId, copyLocation, copyValues);
    }

    @Override
    protected void showOnMap() {
        mListener.onShowLocation(mAdapterPosition);
    }

    @Override
    protected void drivingDirections() {
        mListener.onDrivingDirections(mAdapterPosition);
    }

    @Override
    protected void deleteItem() {
        mListener.onDelete(mItemId);
    }

    @Override
    protected int getDeleteMessageId() {
        return R.string.record_delete_message;
    }

    public void setListener(ContextualBottomSheetRecordMenuListener listener) {
        mListener = listener;
    }

    public interface ContextualBottomSheetRecordMenuListener {
        void onDelete(long itemId);
        void onDuplicate(long itemId, boolean copyLocation, boolean copyValues);
        void onShowLocation(int adapterPosition);
        void onDrivingDirections(int adapterPosition);
        void onGenerate(long itemId);
    }
}
