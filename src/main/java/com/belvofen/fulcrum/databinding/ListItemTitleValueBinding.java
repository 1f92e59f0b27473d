/*
 * Binds the list_item_title_value layout, which has a LinearLayout root with a title TextView and
 * a value TextView. inflate builds the tree and calls bind. bind resolves both children in order
 * and throws a NullPointerException naming the first one it cannot find, so a returned binding
 * always holds both references.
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

public final class ListItemTitleValueBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final TextView listItemTitle;

	@NonNull
	public final TextView listItemValue;

	private ListItemTitleValueBinding(@NonNull LinearLayout rootView, @NonNull TextView listItemTitle,
			@NonNull TextView listItemValue) {
		this.rootView = rootView;
		this.listItemTitle = listItemTitle;
		this.listItemValue = listItemValue;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ListItemTitleValueBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListItemTitleValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// With false, the inflater only uses parent for layout params and does not attach the
		// view; the addView below attaches it, and only on request.
		View root = inflater.inflate(R.layout.list_item_title_value, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListItemTitleValueBinding bind(@NonNull View rootView) {
		int id;
		// If list_item_title is missing, the first check breaks with id on R.id.list_item_title,
		// and list_item_value is never looked up even if it is also absent.
		missingId: {
			id = R.id.list_item_title;
			TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
			if (listItemTitle == null) {
				break missingId;
			}

			id = R.id.list_item_value;
			TextView listItemValue = ViewBindings.findChildViewById(rootView, id);
			if (listItemValue == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the root is not a LinearLayout.
			return new ListItemTitleValueBinding((LinearLayout) rootView, listItemTitle,
					listItemValue);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
