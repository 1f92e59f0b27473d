/*
 * Gives typed access to seventeen named child views of the list_item_tasks layout, whose root is a
 * ConstraintLayout. inflate creates the tree, attaches it if asked, and passes it to bind. bind
 * looks up every id in a fixed order. It either returns a binding holding all of the views or
 * throws a NullPointerException naming the first id that is missing. Every field is final and set
 * once in the private constructor, so callers get a fully populated binding or none at all.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvofen.fulcrum.R;

public final class ListItemTasksBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final CardView cardView4;

	@NonNull
	public final MaterialCardView statusCardView;

	/**
	 * Despite its name this is a CardView; the image inside it is reached through
	 * taskAssignedImageView.
	 */
	@NonNull
	public final CardView taskAssignedImage;

	@NonNull
	public final ImageView taskAssignedImageView;

	@NonNull
	public final TextView taskAssignedPlaceholderTextView;

	@NonNull
	public final TextView taskAssignedTextView;

	@NonNull
	public final TextView taskDateTextView;

	/**
	 * Typed as a plain View, so callers have only View methods on it without a cast.
	 */
	@NonNull
	public final View taskDividerView;

	@NonNull
	public final TextView taskEmptyTextView;

	@NonNull
	public final TextView taskID;

	@NonNull
	public final ImageView taskPriorityImageView;

	@NonNull
	public final TextView taskPriorityTextView;

	@NonNull
	public final TextView taskProjectTextView;

	@NonNull
	public final TextView taskStatusTextView;

	@NonNull
	public final TextView taskTitleTextView;

	@NonNull
	public final ImageView taskTypeImageView;

	@NonNull
	public final TextView taskTypeTextView;

	/**
	 * Private, so bind is the only route to an instance, and it calls this only after all
	 * seventeen lookups have succeeded.
	 */
	private ListItemTasksBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView4,
			@NonNull MaterialCardView statusCardView, @NonNull CardView taskAssignedImage,
			@NonNull ImageView taskAssignedImageView, @NonNull TextView taskAssignedPlaceholderTextView,
			@NonNull TextView taskAssignedTextView, @NonNull TextView taskDateTextView,
			@NonNull View taskDividerView, @NonNull TextView taskEmptyTextView, @NonNull TextView taskID,
			@NonNull ImageView taskPriorityImageView, @NonNull TextView taskPriorityTextView,
			@NonNull TextView taskProjectTextView, @NonNull TextView taskStatusTextView,
			@NonNull TextView taskTitleTextView, @NonNull ImageView taskTypeImageView,
			@NonNull TextView taskTypeTextView) {
		this.rootView = rootView;
		this.cardView4 = cardView4;
		this.statusCardView = statusCardView;
		this.taskAssignedImage = taskAssignedImage;
		this.taskAssignedImageView = taskAssignedImageView;
		this.taskAssignedPlaceholderTextView = taskAssignedPlaceholderTextView;
		this.taskAssignedTextView = taskAssignedTextView;
		this.taskDateTextView = taskDateTextView;
		this.taskDividerView = taskDividerView;
		this.taskEmptyTextView = taskEmptyTextView;
		this.taskID = taskID;
		this.taskPriorityImageView = taskPriorityImageView;
		this.taskPriorityTextView = taskPriorityTextView;
		this.taskProjectTextView = taskProjectTextView;
		this.taskStatusTextView = taskStatusTextView;
		this.taskTitleTextView = taskTitleTextView;
		this.taskTypeImageView = taskTypeImageView;
		this.taskTypeTextView = taskTypeTextView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ListItemTasksBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ListItemTasksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing parent with false lets the inflater build layout params from parent without
		// attaching the view. The attach is a separate addView, so parent must be non-null when
		// attachToParent is true.
		View root = inflater.inflate(R.layout.list_item_tasks, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ListItemTasksBinding bind(@NonNull View rootView) {
		int id;
		// id is reassigned before each lookup, so when a break jumps out it names the view whose
		// absence caused it. For example, if every view up to task_divider_view is found but
		// task_empty_text_view is not, id holds R.id.task_empty_text_view and the remaining eight
		// lookups are skipped.
		missingId: {
			id = R.id.cardView4;
			// findChildViewById is generic, so its result is cast to the declared type on
			// assignment. A view with this id but a different type fails here with
			// ClassCastException rather than at the null check.
			CardView cardView4 = ViewBindings.findChildViewById(rootView, id);
			if (cardView4 == null) {
				break missingId;
			}

			id = R.id.status_card_view;
			MaterialCardView statusCardView = ViewBindings.findChildViewById(rootView, id);
			if (statusCardView == null) {
				break missingId;
			}

			id = R.id.task_assigned_image;
			CardView taskAssignedImage = ViewBindings.findChildViewById(rootView, id);
			if (taskAssignedImage == null) {
				break missingId;
			}

			id = R.id.task_assigned_image_view;
			ImageView taskAssignedImageView = ViewBindings.findChildViewById(rootView, id);
			if (taskAssignedImageView == null) {
				break missingId;
			}

			id = R.id.task_assigned_placeholder_text_view;
			TextView taskAssignedPlaceholderTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskAssignedPlaceholderTextView == null) {
				break missingId;
			}

			id = R.id.task_assigned_text_view;
			TextView taskAssignedTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskAssignedTextView == null) {
				break missingId;
			}

			id = R.id.task_date_text_view;
			TextView taskDateTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskDateTextView == null) {
				break missingId;
			}

			id = R.id.task_divider_view;
			View taskDividerView = ViewBindings.findChildViewById(rootView, id);
			if (taskDividerView == null) {
				break missingId;
			}

			id = R.id.task_empty_text_view;
			TextView taskEmptyTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskEmptyTextView == null) {
				break missingId;
			}

			// The resource id is task_ID, with an upper-case ID, unlike the lower-case ids around it.
			// Renaming it in the layout must be matched here.
			id = R.id.task_ID;
			TextView taskID = ViewBindings.findChildViewById(rootView, id);
			if (taskID == null) {
				break missingId;
			}

			id = R.id.task_priority_image_view;
			ImageView taskPriorityImageView = ViewBindings.findChildViewById(rootView, id);
			if (taskPriorityImageView == null) {
				break missingId;
			}

			id = R.id.task_priority_text_view;
			TextView taskPriorityTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskPriorityTextView == null) {
				break missingId;
			}

			id = R.id.task_project_text_view;
			TextView taskProjectTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskProjectTextView == null) {
				break missingId;
			}

			id = R.id.task_status_text_view;
			TextView taskStatusTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskStatusTextView == null) {
				break missingId;
			}

			id = R.id.task_title_text_view;
			TextView taskTitleTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskTitleTextView == null) {
				break missingId;
			}

			id = R.id.task_type_image_view;
			ImageView taskTypeImageView = ViewBindings.findChildViewById(rootView, id);
			if (taskTypeImageView == null) {
				break missingId;
			}

			id = R.id.task_type_text_view;
			TextView taskTypeTextView = ViewBindings.findChildViewById(rootView, id);
			if (taskTypeTextView == null) {
				break missingId;
			}

			// The root cast throws ClassCastException if the layout's root is not a
			// ConstraintLayout.
			return new ListItemTasksBinding((ConstraintLayout) rootView, cardView4, statusCardView,
					taskAssignedImage, taskAssignedImageView, taskAssignedPlaceholderTextView,
					taskAssignedTextView, taskDateTextView, taskDividerView, taskEmptyTextView,
					taskID, taskPriorityImageView, taskPriorityTextView, taskProjectTextView,
					taskStatusTextView, taskTitleTextView, taskTypeImageView, taskTypeTextView);
		}
		// getResourceName turns the numeric id into package:type/entry form, for example
		// com.belvofen.fulcrum:id/task_date_text_view, and that text ends the exception message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
