/*
 * Binds table_view_cell_layout: a LinearLayout root, also exposed as cellContainer, with a single
 * TextView child under the id cell_data. inflate inflates the layout and hands off to bind, which
 * throws naming cell_data when that child is absent.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class TableViewCellLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cellContainer;

  @NonNull
  public final TextView cellData;

  private TableViewCellLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cellContainer, @NonNull TextView cellData) {
    this.rootView = rootView;
    this.cellContainer = cellContainer;
    this.cellData = cellData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableViewCellLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableViewCellLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params because attachToRoot is false; addView below attaches
    // when asked, so bind receives the cell's root.
    View root = inflater.inflate(R.layout.table_view_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableViewCellLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // cellContainer is the root cast and needs no lookup. The cast runs first, so a root of
      // another type raises ClassCastException before cell_data is searched.
      LinearLayout cellContainer = (LinearLayout) rootView;

      // The field is cellData but the layout id is cell_data, and the lookup uses the id as
      // written.
      id = R.id.cell_data;
      TextView cellData = ViewBindings.findChildViewById(rootView, R.id.cell_data);
      if (cellData == null) {
        break missingId;
      }

      // rootView and cellContainer are the same view; cellData is the one checked child.
      return new TableViewCellLayoutBinding((LinearLayout) rootView, cellContainer, cellData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
