/*
 * Wraps the image cell layout: inflate builds the view from its layout resource, and bind finds
 * the single required ImageView by id and returns a binding whose fields point straight at the
 * views. If the image view is missing, bind throws rather than return a partial binding.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

/**
 * cellContainer and the private root are the same LinearLayout under two names.
 */
public final class TableViewImageCellLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cellContainer;

  @NonNull
  public final ImageView cellImage;

  private TableViewImageCellLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cellContainer, @NonNull ImageView cellImage) {
    this.rootView = rootView;
    this.cellContainer = cellContainer;
    this.cellImage = cellImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewImageCellLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableViewImageCellLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view and returning the parent, though
    // the parent still supplies layout parameters; addView attaches only on request, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewImageCellLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required child view if it is missing.
    int id;
    missingId: {
      // The root must itself be a LinearLayout, or this cast throws before any id lookup.
      LinearLayout cellContainer = (LinearLayout) rootView;

      id = R.id.cell_image;
      ImageView cellImage = ViewBindings.findChildViewById(rootView, id);
      if (cellImage == null) {
        break missingId;
      }

      return new TableViewImageCellLayoutBinding((LinearLayout) rootView, cellContainer,
          cellImage);
    }
    // Reached only through the break, with id still holding the image id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
