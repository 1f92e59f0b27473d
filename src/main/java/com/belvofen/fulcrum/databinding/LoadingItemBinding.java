/*
 * Holds references to the views of the loading_item layout, a ConstraintLayout root with a
 * ProgressBar and title and message TextViews. inflate creates the tree and passes it to bind.
 * bind checks the ids in the order progress bar, message, title, and throws a NullPointerException
 * naming the first absent one.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class LoadingItemBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * The field and its id are both mProgressBar, unlike the snake_case ids of the two text views.
	 */
	@NonNull
	public final ProgressBar mProgressBar;

	@NonNull
	public final TextView messageTextView;

	@NonNull
	public final TextView titleTextView;

	private LoadingItemBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar mProgressBar,
			@NonNull TextView messageTextView, @NonNull TextView titleTextView) {
		this.rootView = rootView;
		this.mProgressBar = mProgressBar;
		this.messageTextView = messageTextView;
		this.titleTextView = titleTextView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static LoadingItemBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static LoadingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// The inflater does not attach the view; parent only provides layout params. addView
		// attaches it on request, which needs a non-null parent.
		View root = inflater.inflate(R.layout.loading_item, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static LoadingItemBinding bind(@NonNull View rootView) {
		int id;
		// For example, a layout lacking message_text_view breaks with id on
		// R.id.message_text_view, so title_text_view is never checked even if it is also missing.
		missingId: {
			id = R.id.mProgressBar;
			ProgressBar mProgressBar = ViewBindings.findChildViewById(rootView, id);
			if (mProgressBar == null) {
				break missingId;
			}

			id = R.id.message_text_view;
			TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
			if (messageTextView == null) {
				break missingId;
			}

			id = R.id.title_text_view;
			TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
			if (titleTextView == null) {
				break missingId;
			}

			// The cast throws ClassCastException unless the root is a ConstraintLayout.
			return new LoadingItemBinding((ConstraintLayout) rootView, mProgressBar, messageTextView,
					titleTextView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
