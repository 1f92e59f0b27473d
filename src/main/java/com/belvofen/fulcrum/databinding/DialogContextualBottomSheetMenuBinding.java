/*
 * Binds a title text view and five LinearLayout rows of the dialog_contextual_bottom_sheet_menu
 * layout under a LinearLayout root. The inflate overloads create the layout and hand the root to
 * bind. bind looks up each child in a fixed order and constructs the binding only when all six are
 * present. The first absent id stops the search and is reported by resource name in a
 * NullPointerException.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogContextualBottomSheetMenuBinding implements ViewBinding {
  /**
   * Root typed as LinearLayout, matching the cast in bind and the return type of getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names use camel case, while the ids bind looks up use underscores, for example
   * item_title.
   */
  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout layoutDeleteItem;

  @NonNull
  public final LinearLayout layoutDrivingDirections;

  @NonNull
  public final LinearLayout layoutDuplicate;

  @NonNull
  public final LinearLayout layoutGenerateReport;

  @NonNull
  public final LinearLayout layoutShowOnMap;

  /**
   * Private constructor, so every instance comes from bind with six views that have already been
   * checked for null.
   */
  private DialogContextualBottomSheetMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemTitle, @NonNull LinearLayout layoutDeleteItem,
      @NonNull LinearLayout layoutDrivingDirections, @NonNull LinearLayout layoutDuplicate,
      @NonNull LinearLayout layoutGenerateReport, @NonNull LinearLayout layoutShowOnMap) {
    this.rootView = rootView;
    this.itemTitle = itemTitle;
    this.layoutDeleteItem = layoutDeleteItem;
    this.layoutDrivingDirections = layoutDrivingDirections;
    this.layoutDuplicate = layoutDuplicate;
    this.layoutGenerateReport = layoutGenerateReport;
    this.layoutShowOnMap = layoutShowOnMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContextualBottomSheetMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContextualBottomSheetMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching is done by addView below. That needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_contextual_bottom_sheet_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is item_title, layout_delete_item, layout_driving_directions, layout_duplicate,
   * layout_generate_report, layout_show_on_map. Example: if layout_duplicate and
   * layout_show_on_map are both absent, the search stops at layout_duplicate, and that is the id
   * named in the error.
   */
  @NonNull
  public static DialogContextualBottomSheetMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.layout_delete_item;
      LinearLayout layoutDeleteItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeleteItem == null) {
        break missingId;
      }

      id = R.id.layout_driving_directions;
      LinearLayout layoutDrivingDirections = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrivingDirections == null) {
        break missingId;
      }

      id = R.id.layout_duplicate;
      LinearLayout layoutDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDuplicate == null) {
        break missingId;
      }

      id = R.id.layout_generate_report;
      LinearLayout layoutGenerateReport = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenerateReport == null) {
        break missingId;
      }

      id = R.id.layout_show_on_map;
      LinearLayout layoutShowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (layoutShowOnMap == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view. The root must be a LinearLayout, or the
      // cast throws ClassCastException.
      return new DialogContextualBottomSheetMenuBinding((LinearLayout) rootView, itemTitle,
          layoutDeleteItem, layoutDrivingDirections, layoutDuplicate, layoutGenerateReport,
          layoutShowOnMap);
    }
    // id holds the id whose lookup failed. getResourceName gives its full package:type/entry form,
    // or throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
