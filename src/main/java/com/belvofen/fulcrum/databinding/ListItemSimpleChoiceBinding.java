/*
 * Wraps the list_item_simple_choice layout, whose root is itself a TextView, so getRoot() and
 * text1 return the same object. inflate builds the view and bind only checks and casts the root;
 * no child lookup is done.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class ListItemSimpleChoiceBinding implements ViewBinding {
	@NonNull
	private final TextView rootView;

	@NonNull
	public final TextView text1;

	private ListItemSimpleChoiceBinding(@NonNull TextView rootView, @NonNull TextView text1) {
		this.rootView = rootView;
		this.text1 = text1;
	}

	@Override
	@NonNull
	public TextView getRoot() {
		return rootView;
	}

	@NonNull
	public static ListItemSimpleChoiceBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListItemSimpleChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.list_item_simple_choice, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListItemSimpleChoiceBinding bind(@NonNull View rootView) {
		// Casting null succeeds in Java, so without this check a null root would give a binding
		// whose fields are both null.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// A root of any other view type throws ClassCastException here.
		TextView text1 = (TextView) rootView;
		return new ListItemSimpleChoiceBinding((android.widget.TextView) rootView, text1);
	}
}
