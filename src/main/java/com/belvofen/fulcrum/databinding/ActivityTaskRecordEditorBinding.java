/*
 * Binds the task record editor screen, exposing a field container and a toolbar under a
 * ConstraintLayout root. The inflate overloads create the tree and call bind. bind finds both
 * children by id and builds the instance, or throws naming the first id not found.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ActivityTaskRecordEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTaskRecordEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fieldContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fieldContainer = fieldContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskRecordEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and receives no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskRecordEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, a non-null parent only supplies layout parameters.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_task_record_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskRecordEditorBinding bind(@NonNull View rootView) {
    int id;
    // If field_container is missing, the block is left at once, so toolbar is never looked up and
    // the message names field_container.
    missingId: {
      id = R.id.field_container;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a ConstraintLayout.
      return new ActivityTaskRecordEditorBinding((ConstraintLayout) rootView, fieldContainer,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
