/*
 * Binds ems_textview: a LinearLayout root holding an EditText, four TextViews, an ImageView, an
 * ImageButton and a ProgressBar, each kept in a final field. The root is also exposed as bg.
 * inflate inflates the layout and passes its root to bind. bind finds each child by id and builds
 * the binding only when all eight are present; otherwise it throws with the missing id's name.
 * Fields are set once in the private constructor and never change.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class EmsTextviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView astrix;

  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final ImageView empPhoto;

  @NonNull
  public final ImageButton help;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView limit;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView suffix;

  @NonNull
  public final EditText value;

  private EmsTextviewBinding(@NonNull LinearLayout rootView, @NonNull TextView astrix,
      @NonNull LinearLayout bg, @NonNull ImageView empPhoto, @NonNull ImageButton help,
      @NonNull TextView label, @NonNull TextView limit, @NonNull ProgressBar progress,
      @NonNull TextView suffix, @NonNull EditText value) {
    this.rootView = rootView;
    this.astrix = astrix;
    this.bg = bg;
    this.empPhoto = empPhoto;
    this.help = help;
    this.label = label;
    this.limit = limit;
    this.progress = progress;
    this.suffix = suffix;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmsTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmsTextviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only provides layout params because attachToRoot is false; the
    // optional addView below attaches the root, so bind always sees the inflated LinearLayout.
    View root = inflater.inflate(R.layout.ems_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order astrix, then the bg cast, then empPhoto, help, label, limit,
   * progress, suffix, value. If every view but value exists, id holds R.id.value at the break and
   * the message names value.
   */
  @NonNull
  public static EmsTextviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.astrix;
      TextView astrix = ViewBindings.findChildViewById(rootView, R.id.astrix);
      if (astrix == null) {
        break missingId;
      }

      // bg is the root itself, cast right after astrix is found. A missing astrix is therefore
      // reported before a root of the wrong type would raise ClassCastException.
      LinearLayout bg = (LinearLayout) rootView;

      id = R.id.empPhoto;
      ImageView empPhoto = ViewBindings.findChildViewById(rootView, R.id.empPhoto);
      if (empPhoto == null) {
        break missingId;
      }

      id = R.id.help;
      ImageButton help = ViewBindings.findChildViewById(rootView, R.id.help);
      if (help == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
      if (label == null) {
        break missingId;
      }

      id = R.id.limit;
      TextView limit = ViewBindings.findChildViewById(rootView, R.id.limit);
      if (limit == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progress == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = ViewBindings.findChildViewById(rootView, R.id.suffix);
      if (suffix == null) {
        break missingId;
      }

      id = R.id.value;
      // findChildViewById is generic, so the EditText type is checked only by the cast at this
      // assignment; a view of another type under R.id.value throws ClassCastException here instead
      // of returning null.
      EditText value = ViewBindings.findChildViewById(rootView, R.id.value);
      if (value == null) {
        break missingId;
      }

      // rootView and bg are the same LinearLayout; every other argument is a child checked
      // non-null above.
      return new EmsTextviewBinding((LinearLayout) rootView, astrix, bg, empPhoto, help, label,
          limit, progress, suffix, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
