/*
 * Binds the list_view_color_picker layout, whose RelativeLayout root holds one required child,
 * color_picker_view, exposed as a plain View. inflate builds the tree and optionally attaches it,
 * then bind looks up that single id. If the id is absent, bind throws a NullPointerException
 * naming it.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListViewColorPickerBinding implements ViewBinding {
	@NonNull
	private final RelativeLayout rootView;

	/**
	 * Typed only as View, so any widget with this id is accepted; a caller needing a narrower type
	 * must cast it.
	 */
	@NonNull
	public final View colorPickerView;

	private ListViewColorPickerBinding(@NonNull RelativeLayout rootView, @NonNull View colorPickerView) {
		this.rootView = rootView;
		this.colorPickerView = colorPickerView;
	}

	@Override
	@NonNull
	public RelativeLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ListViewColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListViewColorPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// parent supplies layout params only; addView below attaches the view when attachToParent
		// is true.
		View root = inflater.inflate(R.layout.list_view_color_picker, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListViewColorPickerBinding bind(@NonNull View rootView) {
		int id;
		// With a single lookup, a break always leaves id on R.id.color_picker_view.
		missingId: {
			id = R.id.color_picker_view;
			View colorPickerView = ViewBindings.findChildViewById(rootView, id);
			if (colorPickerView == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the root is not a RelativeLayout.
			return new ListViewColorPickerBinding((RelativeLayout) rootView, colorPickerView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
