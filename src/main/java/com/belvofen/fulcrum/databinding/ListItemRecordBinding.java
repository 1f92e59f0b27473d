/*
 * Binds the record list row to typed fields for its status, timestamps and title text plus two
 * plain status views, under a LinearLayout root. Instances come from inflate or bind. bind
 * resolves the five children in order and constructs the binding only if none is missing, throwing
 * with the first missing id otherwise, so every public field is non-null once a binding exists.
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

public final class ListItemRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recordStatus;

  @NonNull
  public final TextView recordTimestamps;

  @NonNull
  public final TextView recordTitle;

  /**
   * statusFlag and syncStatus are typed as plain View, so a view of any class with those ids
   * satisfies the lookup.
   */
  @NonNull
  public final View statusFlag;

  @NonNull
  public final View syncStatus;

  private ListItemRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView recordStatus,
      @NonNull TextView recordTimestamps, @NonNull TextView recordTitle, @NonNull View statusFlag,
      @NonNull View syncStatus) {
    this.rootView = rootView;
    this.recordStatus = recordStatus;
    this.recordTimestamps = recordTimestamps;
    this.recordTitle = recordTitle;
    this.statusFlag = statusFlag;
    this.syncStatus = syncStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build the row's layout params for that
    // parent.
    View root = inflater.inflate(R.layout.list_item_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRecordBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup so the code after the block can report it; if
    // record_timestamps is missing, record_title, status_flag and sync_status are not searched.
    missingId: {
      id = R.id.record_status;
      TextView recordStatus = ViewBindings.findChildViewById(rootView, id);
      if (recordStatus == null) {
        break missingId;
      }

      id = R.id.record_timestamps;
      TextView recordTimestamps = ViewBindings.findChildViewById(rootView, id);
      if (recordTimestamps == null) {
        break missingId;
      }

      id = R.id.record_title;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.status_flag;
      View statusFlag = ViewBindings.findChildViewById(rootView, id);
      if (statusFlag == null) {
        break missingId;
      }

      id = R.id.sync_status;
      View syncStatus = ViewBindings.findChildViewById(rootView, id);
      if (syncStatus == null) {
        break missingId;
      }

      return new ListItemRecordBinding((LinearLayout) rootView, recordStatus, recordTimestamps,
          recordTitle, statusFlag, syncStatus);
    }
    // The message is the fixed prefix followed by the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
