/*
 * Binds the location_view layout, a ConstraintLayout root with a MaterialCardView, a nested
 * ConstraintLayout, a FrameLayout container, a Button and three TextViews. inflate builds the tree
 * and hands it to bind. bind resolves seven ids in a fixed order and throws a NullPointerException
 * with the resource name of the first missing id. Every field is final and set once in the private
 * constructor, so a binding returned by bind holds non-null references to all seven views.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;

public final class LocationViewBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final MaterialCardView cardView4;

	@NonNull
	public final TextView cityTextView;

	/**
	 * A nested ConstraintLayout found by id, distinct from the root that getRoot() returns.
	 */
	@NonNull
	public final ConstraintLayout constraintLayout;

	@NonNull
	public final FrameLayout container;

	/**
	 * A Button held separately from the FrameLayout in container.
	 */
	@NonNull
	public final Button containerClickable;

	@NonNull
	public final TextView descriptionTextView;

	@NonNull
	public final TextView titleTextView;

	private LocationViewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardView4,
			@NonNull TextView cityTextView, @NonNull ConstraintLayout constraintLayout,
			@NonNull FrameLayout container, @NonNull Button containerClickable,
			@NonNull TextView descriptionTextView, @NonNull TextView titleTextView) {
		this.rootView = rootView;
		this.cardView4 = cardView4;
		this.cityTextView = cityTextView;
		this.constraintLayout = constraintLayout;
		this.container = container;
		this.containerClickable = containerClickable;
		this.descriptionTextView = descriptionTextView;
		this.titleTextView = titleTextView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static LocationViewBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static LocationViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// parent is passed only so the inflater can build layout params; attaching is left to
		// addView when attachToParent is true.
		View root = inflater.inflate(R.layout.location_view, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static LocationViewBinding bind(@NonNull View rootView) {
		int id;
		// id follows the current lookup. For example, if cardView4, city_text_view and
		// constraintLayout are found but the container is not, id holds the container id when the
		// break jumps out, and that id's resource name goes into the message.
		missingId: {
			id = R.id.cardView4;
			MaterialCardView cardView4 = ViewBindings.findChildViewById(rootView, id);
			if (cardView4 == null) {
				break missingId;
			}

			id = R.id.city_text_view;
			TextView cityTextView = ViewBindings.findChildViewById(rootView, id);
			if (cityTextView == null) {
				break missingId;
			}

			id = R.id.constraintLayout;
			ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
			if (constraintLayout == null) {
				break missingId;
			}

			// This id is read from the Material library's R class, not the app's, so the
			// FrameLayout in the layout must carry that same id to be found here.
			id = com.google.android.material.R.id.container;
			FrameLayout container = ViewBindings.findChildViewById(rootView, id);
			if (container == null) {
				break missingId;
			}

			id = R.id.container_clickable;
			Button containerClickable = ViewBindings.findChildViewById(rootView, id);
			if (containerClickable == null) {
				break missingId;
			}

			id = R.id.description_text_view;
			TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
			if (descriptionTextView == null) {
				break missingId;
			}

			id = R.id.title_text_view;
			TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
			if (titleTextView == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the root is not a ConstraintLayout.
			return new LocationViewBinding((ConstraintLayout) rootView, cardView4, cityTextView,
					constraintLayout, container, containerClickable, descriptionTextView,
					titleTextView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
