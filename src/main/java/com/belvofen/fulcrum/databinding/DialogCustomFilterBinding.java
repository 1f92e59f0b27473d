/*
 * Holds typed references to the views of the dialog_custom_filter layout: a ScrollView root, three
 * TextView and LinearLayout pairs for field, operator and value, and six divider views wrapped in
 * DividerBinding. Callers either inflate the layout through inflate, which hands the new tree to
 * bind, or pass an existing root straight to bind. bind looks up every child by ID before building
 * the object and throws NullPointerException at the first one that is absent, so a constructed
 * instance never holds a null view. All fields are final and are set once by the private
 * constructor.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogCustomFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView customFilterField;

  @NonNull
  public final LinearLayout customFilterFieldContainer;

  @NonNull
  public final TextView customFilterOperator;

  @NonNull
  public final LinearLayout customFilterOperatorContainer;

  @NonNull
  public final TextView customFilterValue;

  @NonNull
  public final LinearLayout customFilterValueContainer;

  /**
   * The six divider fields hold DividerBinding wrappers, not raw views, because bind passes each
   * divider view it finds through DividerBinding.bind.
   */
  @NonNull
  public final DividerBinding fieldDividerBottom;

  @NonNull
  public final DividerBinding fieldDividerTop;

  @NonNull
  public final DividerBinding opDividerBottom;

  @NonNull
  public final DividerBinding opDividerTop;

  @NonNull
  public final DividerBinding valueDividerBottom;

  @NonNull
  public final DividerBinding valueDividerTop;

  /**
   * Private so that instances come only from bind, which has already checked every argument.
   */
  private DialogCustomFilterBinding(@NonNull ScrollView rootView,
      @NonNull TextView customFilterField, @NonNull LinearLayout customFilterFieldContainer,
      @NonNull TextView customFilterOperator,
      @NonNull LinearLayout customFilterOperatorContainer, @NonNull TextView customFilterValue,
      @NonNull LinearLayout customFilterValueContainer, @NonNull DividerBinding fieldDividerBottom,
      @NonNull DividerBinding fieldDividerTop, @NonNull DividerBinding opDividerBottom,
      @NonNull DividerBinding opDividerTop, @NonNull DividerBinding valueDividerBottom,
      @NonNull DividerBinding valueDividerTop) {
    this.rootView = rootView;
    this.customFilterField = customFilterField;
    this.customFilterFieldContainer = customFilterFieldContainer;
    this.customFilterOperator = customFilterOperator;
    this.customFilterOperatorContainer = customFilterOperatorContainer;
    this.customFilterValue = customFilterValue;
    this.customFilterValueContainer = customFilterValueContainer;
    this.fieldDividerBottom = fieldDividerBottom;
    this.fieldDividerTop = fieldDividerTop;
    this.opDividerBottom = opDividerBottom;
    this.opDividerTop = opDividerTop;
    this.valueDividerBottom = valueDividerBottom;
    this.valueDividerTop = valueDividerTop;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent still supplies layout
    // parameters and the root view is returned; addView then attaches it. attachToParent true with
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_custom_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomFilterBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it still holds the ID that was not found.
    int id;
    // Any break skips the constructor and falls through to the error path below; success returns
    // from inside the block.
    missingId: {
      id = R.id.custom_filter_field;
      // findChildViewById gives null when no view under rootView has this ID, and that null
      // triggers the break.
      TextView customFilterField = ViewBindings.findChildViewById(rootView, id);
      if (customFilterField == null) {
        break missingId;
      }

      id = R.id.custom_filter_field_container;
      LinearLayout customFilterFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (customFilterFieldContainer == null) {
        break missingId;
      }

      id = R.id.custom_filter_operator;
      TextView customFilterOperator = ViewBindings.findChildViewById(rootView, id);
      if (customFilterOperator == null) {
        break missingId;
      }

      id = R.id.custom_filter_operator_container;
      LinearLayout customFilterOperatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (customFilterOperatorContainer == null) {
        break missingId;
      }

      id = R.id.custom_filter_value;
      TextView customFilterValue = ViewBindings.findChildViewById(rootView, id);
      if (customFilterValue == null) {
        break missingId;
      }

      id = R.id.custom_filter_value_container;
      LinearLayout customFilterValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (customFilterValueContainer == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so only the first missing view is reported: a layout lacking
      // both custom_filter_value and fieldDividerTop reports custom_filter_value.
      id = R.id.fieldDividerBottom;
      View fieldDividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (fieldDividerBottom == null) {
        break missingId;
      }
      // The view is wrapped only after the null check, so DividerBinding.bind is never handed
      // null.
      DividerBinding fieldDividerBottomBinding = DividerBinding.bind(fieldDividerBottom);

      id = R.id.fieldDividerTop;
      View fieldDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (fieldDividerTop == null) {
        break missingId;
      }
      DividerBinding fieldDividerTopBinding = DividerBinding.bind(fieldDividerTop);

      id = R.id.opDividerBottom;
      View opDividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (opDividerBottom == null) {
        break missingId;
      }
      DividerBinding opDividerBottomBinding = DividerBinding.bind(opDividerBottom);

      id = R.id.opDividerTop;
      View opDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (opDividerTop == null) {
        break missingId;
      }
      DividerBinding opDividerTopBinding = DividerBinding.bind(opDividerTop);

      id = R.id.valueDividerBottom;
      View valueDividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (valueDividerBottom == null) {
        break missingId;
      }
      DividerBinding valueDividerBottomBinding = DividerBinding.bind(valueDividerBottom);

      id = R.id.valueDividerTop;
      View valueDividerTop = ViewBindings.findChildViewById(rootView, id);
      if (valueDividerTop == null) {
        break missingId;
      }
      DividerBinding valueDividerTopBinding = DividerBinding.bind(valueDividerTop);

      // Reached only when all twelve lookups succeeded.
      return new DialogCustomFilterBinding((ScrollView) rootView, customFilterField,
          customFilterFieldContainer, customFilterOperator, customFilterOperatorContainer,
          customFilterValue, customFilterValueContainer, fieldDividerBottomBinding,
          fieldDividerTopBinding, opDividerBottomBinding, opDividerTopBinding,
          valueDividerBottomBinding, valueDividerTopBinding);
    }
    // Converts the numeric ID into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
