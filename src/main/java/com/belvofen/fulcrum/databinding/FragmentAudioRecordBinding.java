/*
 * Binds fragment_audio_record: a Material FloatingActionButton, a CountUpTextView clock and a
 * VisualizerFrameLayout under a RelativeLayout root, plus a FrameLayout that may be absent. bind
 * requires the three children and throws naming the first missing one. The FrameLayout lookup
 * never throws and leaves its field null.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.widget.CountUpTextView;
import com.belvofen.fulcrum.widget.VisualizerFrameLayout;

public final class FragmentAudioRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the Material library FloatingActionButton, not the app widget of the same simple name.
   */
  @NonNull
  public final FloatingActionButton actionButton;

  /**
   * Null when the layout has no action_button_layout, so callers must check it before use.
   */
  @Nullable
  public final FrameLayout actionButtonLayout;

  @NonNull
  public final CountUpTextView clock;

  @NonNull
  public final VisualizerFrameLayout visualizer;

  private FragmentAudioRecordBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton actionButton,
      @Nullable FrameLayout actionButtonLayout, @NonNull CountUpTextView clock,
      @NonNull VisualizerFrameLayout visualizer) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionButtonLayout = actionButtonLayout;
    this.clock = clock;
    this.visualizer = visualizer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_audio_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioRecordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.action_button;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants.
      FrameLayout actionButtonLayout = ViewBindings.findChildViewById(rootView, R.id.action_button_layout);

      // id is not assigned for the optional lookup above, so it never appears in an error; a
      // failure from here on names clock or visualizer.
      id = R.id.clock;
      CountUpTextView clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.visualizer;
      VisualizerFrameLayout visualizer = ViewBindings.findChildViewById(rootView, id);
      if (visualizer == null) {
        break missingId;
      }

      // The root cast expects a RelativeLayout and throws ClassCastException otherwise, after all
      // lookups have passed.
      return new FragmentAudioRecordBinding((RelativeLayout) rootView, actionButton,
          actionButtonLayout, clock, visualizer);
    }
    // With the action button present and both clock and visualizer absent, id holds clock at the
    // break, so only clock is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
