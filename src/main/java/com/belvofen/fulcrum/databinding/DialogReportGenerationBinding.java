/*
 * Gives typed access to the report generation dialog layout: a FrameLayout root with a message, a
 * progress layout, a progress label, a spinner, a template list and a templates container. inflate
 * builds the layout and passes it to bind, which resolves six ids in a fixed order and constructs
 * the binding only when every one is found. The first missing id stops the lookup and raises a
 * NullPointerException with that id's resource name. The binding only holds references; showing,
 * hiding or filling these views is left to the caller.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogReportGenerationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * Declared as a RelativeLayout, so the view with the progress id must be a RelativeLayout in the
   * layout or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout progress;

  @NonNull
  public final TextView progressLabel;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final ListView templateList;

  @NonNull
  public final LinearLayout templates;

  private DialogReportGenerationBinding(@NonNull FrameLayout rootView, @NonNull TextView message,
      @NonNull RelativeLayout progress, @NonNull TextView progressLabel,
      @NonNull ProgressBar spinner, @NonNull ListView templateList,
      @NonNull LinearLayout templates) {
    this.rootView = rootView;
    this.message = message;
    this.progress = progress;
    this.progressLabel = progressLabel;
    this.spinner = spinner;
    this.templateList = templateList;
    this.templates = templates;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportGenerationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportGenerationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with the parent used for layout params only; attachToParent true requires
    // a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_report_generation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportGenerationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order. Example: with both message and spinner absent, id is
    // R.id.message at the break, so only that name appears in the error.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress;
      RelativeLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.template_list;
      ListView templateList = ViewBindings.findChildViewById(rootView, id);
      if (templateList == null) {
        break missingId;
      }

      id = R.id.templates;
      LinearLayout templates = ViewBindings.findChildViewById(rootView, id);
      if (templates == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null; the cast assumes the layout root is a
      // FrameLayout.
      return new DialogReportGenerationBinding((FrameLayout) rootView, message, progress,
          progressLabel, spinner, templateList, templates);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
