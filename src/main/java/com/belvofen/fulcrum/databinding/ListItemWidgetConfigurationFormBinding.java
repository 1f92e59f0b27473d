/*
 * Typed view holder for the list_item_widget_configuration_form layout, a LinearLayout root
 * holding one ImageView and two TextViews. Both inflate overloads end in bind. bind checks the
 * three ids in order, image view first. It throws a NullPointerException carrying the resource
 * name of the first id it cannot find. Every field is final and set only through the private
 * constructor, after all three lookups have returned non-null views.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class ListItemWidgetConfigurationFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView widgetConfigurationImageview;

  @NonNull
  public final TextView widgetConfigurationTitle;

  /**
   * A TextView separate from widgetConfigurationTitle; bind requires both to exist.
   */
  @NonNull
  public final TextView widgetConfigurationTitleLetter;

  private ListItemWidgetConfigurationFormBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView widgetConfigurationImageview,
      @NonNull TextView widgetConfigurationTitle,
      @NonNull TextView widgetConfigurationTitleLetter) {
    this.rootView = rootView;
    this.widgetConfigurationImageview = widgetConfigurationImageview;
    this.widgetConfigurationTitle = widgetConfigurationTitle;
    this.widgetConfigurationTitleLetter = widgetConfigurationTitleLetter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemWidgetConfigurationFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemWidgetConfigurationFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. Attaching happens below through addView when
    // attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_widget_configuration_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemWidgetConfigurationFormBinding bind(@NonNull View rootView) {
    int id;
    // For example, if the image view and title are found but widget_configuration_title_letter is
    // not, id ends as R.id.widget_configuration_title_letter and the exception message names that
    // entry.
    missingId: {
      id = R.id.widget_configuration_imageview;
      ImageView widgetConfigurationImageview = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigurationImageview == null) {
        break missingId;
      }

      id = R.id.widget_configuration_title;
      TextView widgetConfigurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigurationTitle == null) {
        break missingId;
      }

      id = R.id.widget_configuration_title_letter;
      TextView widgetConfigurationTitleLetter = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigurationTitleLetter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ListItemWidgetConfigurationFormBinding((LinearLayout) rootView,
          widgetConfigurationImageview, widgetConfigurationTitle, widgetConfigurationTitleLetter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
