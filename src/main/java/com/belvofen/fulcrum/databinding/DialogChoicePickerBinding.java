/*
 * Binds a list view and a ClearableEditText from the droidparts library in the
 * dialog_choice_picker layout, whose root is a RelativeLayout. The inflate overloads create the
 * layout and pass its root to bind. bind looks up list_view and then search_view, and throws with
 * the missing id's name if either is absent.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

import org.droidparts.widget.ClearableEditText;

public final class DialogChoicePickerBinding implements ViewBinding {
  /**
   * Root typed as RelativeLayout, matching the cast in bind and the return type of getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ClearableEditText searchView;

  /**
   * Private, so instances come only from bind, after both lookups succeed.
   */
  private DialogChoicePickerBinding(@NonNull RelativeLayout rootView, @NonNull ListView listView,
      @NonNull ClearableEditText searchView) {
    this.rootView = rootView;
    this.listView = listView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChoicePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChoicePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. A true attachToParent then calls addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_choice_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if list_view is absent, the search stops at once and search_view is not checked. If
   * only search_view is absent, the message names search_view.
   */
  @NonNull
  public static DialogChoicePickerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.search_view;
      ClearableEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a RelativeLayout, or it throws
      // ClassCastException.
      return new DialogChoicePickerBinding((RelativeLayout) rootView, listView, searchView);
    }
    // Turns the failed id into its full resource name, and throws Resources.NotFoundException if
    // the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
