/*
 * Binds the fragment_record_list layout: a FrameLayout root holding a count label, an empty-state
 * view and a ListView. bind finds all three children as required, in order, and throws naming the
 * first missing one. The inflate overloads inflate the layout and pass its root to bind.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView;

public final class FragmentRecordListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView displayedRecordsCount;

    @NonNull
    public final FilteredListEmptyStateView emptyView;

    /**
     * The list is found under the framework ID android.R.id.list rather than an app ID.
     */
    @NonNull
    public final ListView list;

    private FragmentRecordListBinding(@NonNull FrameLayout rootView,
            @NonNull TextView displayedRecordsCount, @NonNull FilteredListEmptyStateView emptyView,
            @NonNull ListView list) {
        this.rootView = rootView;
        this.displayedRecordsCount = displayedRecordsCount;
        this.emptyView = emptyView;
        this.list = list;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecordListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecordListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but not attaching gives the root layout params for parent. Passing
        // attachToParent as true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_record_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecordListBinding bind(@NonNull View rootView) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        missingId: {
            id = R.id.displayed_records_count;
            TextView displayedRecordsCount = ViewBindings.findChildViewById(rootView, id);
            if (displayedRecordsCount == null) {
                break missingId;
            }

            id = R.id.empty_view;
            FilteredListEmptyStateView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            // Because this is a framework ID, getResourceName yields a name in the android package
            // if the list is absent, so the message ends in android:id/list.
            id = android.R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // The cast requires a FrameLayout root; any other root type throws ClassCastException.
            return new FragmentRecordListBinding((FrameLayout) rootView, displayedRecordsCount,
                    emptyView, list);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
