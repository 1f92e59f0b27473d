/*
 * Gives typed access to the dialog_offline_layer_picker layout: a LinearLayout root with an
 * ImageButton, a working-directory TextView, a ListView and a TextView bound to
 * android.R.id.empty. inflate builds the tree and calls bind, which finds all four children in a
 * fixed order and throws NullPointerException naming the first one missing. Two of the IDs, list
 * and empty, come from the platform's android.R rather than the app's R.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvofen.fulcrum.R;

public final class DialogOfflineLayerPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by the platform ID android.R.id.empty, so the layout must use that ID rather than an
   * app-defined one.
   */
  @NonNull
  public final TextView empty;

  @NonNull
  public final ImageButton filePickerNavigateUp;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView textWorkingDirectory;

  private DialogOfflineLayerPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ImageButton filePickerNavigateUp, @NonNull ListView list,
      @NonNull TextView textWorkingDirectory) {
    this.rootView = rootView;
    this.empty = empty;
    this.filePickerNavigateUp = filePickerNavigateUp;
    this.list = list;
    this.textWorkingDirectory = textWorkingDirectory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfflineLayerPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfflineLayerPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by addView only on request; attachToParent true with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.dialog_offline_layer_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOfflineLayerPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Platform ID; if it is missing, getResourceName below still resolves it and names it under
      // the android package.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.file_picker_navigate_up;
      ImageButton filePickerNavigateUp = ViewBindings.findChildViewById(rootView, id);
      if (filePickerNavigateUp == null) {
        break missingId;
      }

      // Also a platform ID, checked after the navigate-up button, so a missing button is reported
      // before a missing list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.text_working_directory;
      TextView textWorkingDirectory = ViewBindings.findChildViewById(rootView, id);
      if (textWorkingDirectory == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and throws ClassCastException otherwise.
      return new DialogOfflineLayerPickerBinding((LinearLayout) rootView, empty,
          filePickerNavigateUp, list, textWorkingDirectory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
