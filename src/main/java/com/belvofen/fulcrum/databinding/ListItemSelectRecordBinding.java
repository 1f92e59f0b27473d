/*
 * Holds direct references to the views of the list_item_select_record layout so callers do not
 * repeat the lookups. Both inflate overloads build the view tree and pass its root to bind. bind
 * finds the title TextView and then the status flag View. If either is absent, it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListItemSelectRecordBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final TextView recordTitle;

	@NonNull
	public final View statusFlag;

	private ListItemSelectRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView recordTitle, @NonNull View statusFlag) {
		this.rootView = rootView;
		this.recordTitle = recordTitle;
		this.statusFlag = statusFlag;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ListItemSelectRecordBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListItemSelectRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		// Passing parent with attachToRoot false lets the inflater take layout params from parent
		// without adding the view. Attaching happens only through the addView below, so parent
		// must be non-null whenever attachToParent is true.
		View root = inflater.inflate(R.layout.list_item_select_record, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListItemSelectRecordBinding bind(@NonNull View rootView) {
		int id;
		// id is set before each lookup, so a break leaves it on the view that was missing. For
		// example, if record_title is found but status_flag is not, the message ends in the
		// resource name of R.id.status_flag, such as com.belvofen.fulcrum:id/status_flag.
		missingId: {
			id = R.id.record_title;
			TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
			if (recordTitle == null) {
				break missingId;
			}

			id = R.id.status_flag;
			View statusFlag = ViewBindings.findChildViewById(rootView, id);
			if (statusFlag == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the layout's root is not a LinearLayout.
			return new ListItemSelectRecordBinding((LinearLayout) rootView, recordTitle,
					statusFlag);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
