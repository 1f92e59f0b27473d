/*
 * Same shape as the simple choice binding, but the root is a CheckedTextView that is exposed both
 * as getRoot() and as text1. Text and checked state are therefore set on one view. inflate builds
 * the tree, and bind only checks and casts the root.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belvofen.fulcrum.R;

public final class ListItemSingleChoiceBinding implements ViewBinding {
	@NonNull
	private final CheckedTextView rootView;

	@NonNull
	public final CheckedTextView text1;

	private ListItemSingleChoiceBinding(@NonNull CheckedTextView rootView, @NonNull CheckedTextView text1) {
		this.rootView = rootView;
		this.text1 = text1;
	}

	@Override
	@NonNull
	public CheckedTextView getRoot() {
		return rootView;
	}

	@NonNull
	public static ListItemSingleChoiceBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListItemSingleChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.list_item_single_choice, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListItemSingleChoiceBinding bind(@NonNull View rootView) {
		// A null root would pass both casts, because casting null never throws, and would leave
		// the binding holding nulls.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// Any root that is not a CheckedTextView, such as a plain TextView, throws
		// ClassCastException here.
		CheckedTextView text1 = (CheckedTextView) rootView;
		return new ListItemSingleChoiceBinding((android.widget.CheckedTextView) rootView, text1);
	}
}
