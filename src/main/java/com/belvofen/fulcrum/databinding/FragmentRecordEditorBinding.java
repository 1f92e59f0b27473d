/*
 * Binds the fragment_record_editor layout, whose root is a ScrollView holding a LinearLayout field
 * container and two buttons, one of them the app's StatusFieldButton. bind looks up three required
 * children and takes the scroll view from the root itself. It throws naming the first child that
 * is absent. The inflate overloads feed bind a freshly inflated root.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.StatusFieldButton;

public final class FragmentRecordEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout fieldContainer;

  /**
   * This is the same object as rootView, so it is reachable both through getRoot and through this
   * field.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button selectProjectBtn;

  @NonNull
  public final StatusFieldButton selectStatusBtn;

  private FragmentRecordEditorBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout fieldContainer, @NonNull ScrollView scrollView,
      @NonNull Button selectProjectBtn, @NonNull StatusFieldButton selectStatusBtn) {
    this.rootView = rootView;
    this.fieldContainer = fieldContainer;
    this.scrollView = scrollView;
    this.selectProjectBtn = selectProjectBtn;
    this.selectStatusBtn = selectStatusBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params for the root without the inflater attaching it. Passing
    // attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_record_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordEditorBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported.
    int id;
    // A break exits this block with id left at the ID that was not found.
    missingId: {
      id = R.id.field_container;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      // The root view itself is the scroll view.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.select_project_btn;
      Button selectProjectBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectProjectBtn == null) {
        break missingId;
      }

      id = R.id.select_status_btn;
      StatusFieldButton selectStatusBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectStatusBtn == null) {
        break missingId;
      }

      // rootView was already cast to ScrollView above, so a root of another type has thrown before
      // this point. The root is not looked up by ID, so it can never trigger the missing-view
      // error.
      return new FragmentRecordEditorBinding((ScrollView) rootView, fieldContainer, scrollView,
          selectProjectBtn, selectStatusBtn);
    }
    // Reached only through a break. For example, if select_status_btn is absent, the message names
    // that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
