/*
 * Binds a merge-style layout. inflate pours the activity_form_attachments views straight into the
 * caller's parent, and bind then finds the attachment list, divider, search field and toolbar
 * beneath that parent. The toolbar ID marks an included layout, so its view is wrapped in a nested
 * ToolbarBinding. The first required view that is missing stops binding with a
 * NullPointerException that names it.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

import java.util.Objects;

import org.droidparts.widget.ClearableEditText;

public final class ActivityFormAttachmentsBinding implements ViewBinding {
  /**
   * The view passed to bind. After inflate this is the caller's parent, not a view created from
   * this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView appAttachmentRecyclerView;

  @NonNull
  public final LinearLayout divider;

  @NonNull
  public final ClearableEditText searchView;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityFormAttachmentsBinding(@NonNull View rootView,
      @NonNull RecyclerView appAttachmentRecyclerView, @NonNull LinearLayout divider,
      @NonNull ClearableEditText searchView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.appAttachmentRecyclerView = appAttachmentRecyclerView;
    this.divider = divider;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Parent is required because the two-argument inflate attaches the inflated children directly to
   * it and returns it. bind then searches that parent for the views.
   */
  @NonNull
  public static ActivityFormAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.activity_form_attachments, parent);
    return bind(parent);
  }

  @NonNull
  public static ActivityFormAttachmentsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // not found. For example, if divider is absent, id is R.id.divider when control reaches the
    // throw, and the search field is never looked up.
    missingId: {
      id = R.id.app_attachment_recycler_view;
      RecyclerView appAttachmentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (appAttachmentRecyclerView == null) {
        break missingId;
      }

      id = R.id.divider;
      LinearLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.search_view;
      ClearableEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar ID points at the root of an included layout, so it gets its own binding, which
      // gives access to that layout's views through toolbar.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityFormAttachmentsBinding(rootView, appAttachmentRecyclerView, divider,
          searchView, binding_toolbar);
    }
    // Reached only by a break. getResourceName turns the numeric ID into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
