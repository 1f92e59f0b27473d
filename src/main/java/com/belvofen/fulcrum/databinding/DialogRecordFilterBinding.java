/*
 * Holds typed references to the views of the record filter dialog layout, whose root is a
 * CoordinatorLayout, so callers read fields instead of repeating id lookups. Either inflate
 * overload creates the layout and passes its root to bind. bind looks up twelve descendant views
 * by id in a fixed order and hands them, with the root, to the private constructor. A binding is
 * only built when every view was found; the first absent id stops the lookup with a
 * NullPointerException naming that id's resource. All fields are final, so a binding keeps
 * pointing at the same view tree for its whole life.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.belvofen.fulcrum.R;

public final class DialogRecordFilterBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to this type, so a layout with a
   * different root class fails there with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout customContainer;

  @NonNull
  public final ContentLoadingProgressBar filterProgress;

  @NonNull
  public final TextView filterRecordsCount;

  @NonNull
  public final SwitchCompat filterToggle;

  @NonNull
  public final SwitchMaterial isDraft;

  @NonNull
  public final SwitchCompat isUnsynced;

  @NonNull
  public final LinearLayout projectsContainer;

  @NonNull
  public final TextView recordStatusFilterTitle;

  @NonNull
  public final LinearLayout statusesContainer;

  @NonNull
  public final LinearLayout statusesSection;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout userContainer;

  private DialogRecordFilterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout customContainer, @NonNull ContentLoadingProgressBar filterProgress,
      @NonNull TextView filterRecordsCount, @NonNull SwitchCompat filterToggle,
      @NonNull SwitchMaterial isDraft, @NonNull SwitchCompat isUnsynced,
      @NonNull LinearLayout projectsContainer, @NonNull TextView recordStatusFilterTitle,
      @NonNull LinearLayout statusesContainer, @NonNull LinearLayout statusesSection,
      @NonNull Toolbar toolbar, @NonNull LinearLayout userContainer) {
    this.rootView = rootView;
    this.customContainer = customContainer;
    this.filterProgress = filterProgress;
    this.filterRecordsCount = filterRecordsCount;
    this.filterToggle = filterToggle;
    this.isDraft = isDraft;
    this.isUnsynced = isUnsynced;
    this.projectsContainer = projectsContainer;
    this.recordStatusFilterTitle = recordStatusFilterTitle;
    this.statusesContainer = statusesContainer;
    this.statusesSection = statusesSection;
    this.toolbar = toolbar;
    this.userContainer = userContainer;
  }

  /**
   * Returns the exact view bind received, typed as CoordinatorLayout through a covariant override
   * of the interface method; this is the view a caller adds to a dialog or container.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is created detached and gets no layout params
    // derived from a parent; the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, even when attachToParent is true; the parent is still passed so
    // the root's layout attributes are resolved against it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_record_filter, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Each lookup searches the descendants of rootView, not rootView itself. Example: if
   * filter_progress is absent, id holds R.id.filter_progress when the break fires, so the message
   * ends with that id's resource name and no later id is checked.
   */
  @NonNull
  public static DialogRecordFilterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.custom_container;
      LinearLayout customContainer = ViewBindings.findChildViewById(rootView, id);
      if (customContainer == null) {
        break missingId;
      }

      id = R.id.filter_progress;
      ContentLoadingProgressBar filterProgress = ViewBindings.findChildViewById(rootView, id);
      if (filterProgress == null) {
        break missingId;
      }

      id = R.id.filter_records_count;
      TextView filterRecordsCount = ViewBindings.findChildViewById(rootView, id);
      if (filterRecordsCount == null) {
        break missingId;
      }

      id = R.id.filter_toggle;
      SwitchCompat filterToggle = ViewBindings.findChildViewById(rootView, id);
      if (filterToggle == null) {
        break missingId;
      }

      id = R.id.is_draft;
      SwitchMaterial isDraft = ViewBindings.findChildViewById(rootView, id);
      if (isDraft == null) {
        break missingId;
      }

      id = R.id.is_unsynced;
      SwitchCompat isUnsynced = ViewBindings.findChildViewById(rootView, id);
      if (isUnsynced == null) {
        break missingId;
      }

      id = R.id.projects_container;
      LinearLayout projectsContainer = ViewBindings.findChildViewById(rootView, id);
      if (projectsContainer == null) {
        break missingId;
      }

      id = R.id.record_status_filter_title;
      TextView recordStatusFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordStatusFilterTitle == null) {
        break missingId;
      }

      id = R.id.statuses_container;
      LinearLayout statusesContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusesContainer == null) {
        break missingId;
      }

      id = R.id.statuses_section;
      LinearLayout statusesSection = ViewBindings.findChildViewById(rootView, id);
      if (statusesSection == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_container;
      LinearLayout userContainer = ViewBindings.findChildViewById(rootView, id);
      if (userContainer == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views; the cast assumes the
      // layout's root is a CoordinatorLayout.
      return new DialogRecordFilterBinding((CoordinatorLayout) rootView, customContainer,
          filterProgress, filterRecordsCount, filterToggle, isDraft, isUnsynced, projectsContainer,
          recordStatusFilterTitle, statusesContainer, statusesSection, toolbar, userContainer);
    }
    // Turns the numeric id into its package:type/entry resource name so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
