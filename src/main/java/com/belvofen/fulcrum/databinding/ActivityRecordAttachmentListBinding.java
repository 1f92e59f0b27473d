/*
 * Binds the record attachment list screen: an add button, a list, a divider, a clearable search
 * field and a toolbar. Unlike the other bindings here, it has no detached inflate. Its single
 * inflate overload inflates the layout straight into the caller's parent and then binds against
 * that parent, so the parent itself becomes the root. bind looks up each child by id and fails on
 * the first one absent.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

import java.util.Objects;

import org.droidparts.widget.ClearableEditText;

public final class ActivityRecordAttachmentListBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container was handed in, not a view taken
   * from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final RecyclerView appRecordAttachmentRecyclerView;

  @NonNull
  public final LinearLayout divider;

  @NonNull
  public final ClearableEditText searchRecordAttachmentView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRecordAttachmentListBinding(@NonNull View rootView, @NonNull Button addButton,
      @NonNull RecyclerView appRecordAttachmentRecyclerView, @NonNull LinearLayout divider,
      @NonNull ClearableEditText searchRecordAttachmentView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.appRecordAttachmentRecyclerView = appRecordAttachmentRecyclerView;
    this.divider = divider;
    this.searchRecordAttachmentView = searchRecordAttachmentView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordAttachmentListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails at once with a NullPointerException whose message is "parent", before any inflation
    // happens.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater call attaches the inflated views to parent, so they are
    // already in the hierarchy when bind runs.
    inflater.inflate(R.layout.activity_record_attachment_list, parent);
    // Binding starts at parent rather than at the inflated result, so getRoot returns the caller's
    // container.
    return bind(parent);
  }

  @NonNull
  public static ActivityRecordAttachmentListBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress; when a break leaves the block, it still names the view that
    // was not found.
    int id;
    // Order matters for the error. If addButton is present but the list is missing, id equals
    // R.id.app_record_attachment_recycler_view at the break, and the divider, search and toolbar
    // lookups are skipped.
    missingId: {
      id = R.id.addButton;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.app_record_attachment_recycler_view;
      RecyclerView appRecordAttachmentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (appRecordAttachmentRecyclerView == null) {
        break missingId;
      }

      id = R.id.divider;
      LinearLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.search_record_attachment_view;
      ClearableEditText searchRecordAttachmentView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecordAttachmentView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // No cast is applied, so any View type is accepted as the root here.
      return new ActivityRecordAttachmentListBinding(rootView, addButton,
          appRecordAttachmentRecyclerView, divider, searchRecordAttachmentView, toolbar);
    }
    // Only reached after a break; the id's resource name is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
