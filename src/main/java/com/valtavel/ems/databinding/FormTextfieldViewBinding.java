/*
 * Wraps form_textfield_view, whose root is itself an EmsTextView. There are no children to look
 * up, and field is the same object as the root.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valtavel.ems.R;
import com.valtavel.ems.Widget.EmsTextView;

import java.util.Objects;

public final class FormTextfieldViewBinding implements ViewBinding {
  @NonNull
  private final EmsTextView rootView;

  @NonNull
  public final EmsTextView field;

  private FormTextfieldViewBinding(@NonNull EmsTextView rootView, @NonNull EmsTextView field) {
    this.rootView = rootView;
    this.field = field;
  }

  @Override
  @NonNull
  public EmsTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTextfieldViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTextfieldViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_textfield_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormTextfieldViewBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path. A null root fails here with a
    // NullPointerException whose message is "rootView".
    Objects.requireNonNull(rootView, "rootView");
    // Throws ClassCastException if the inflated root is not an EmsTextView; rootView and field
    // then hold this one view.
    EmsTextView field = (EmsTextView) rootView;

    return new FormTextfieldViewBinding((EmsTextView) rootView, field);
  }
}
