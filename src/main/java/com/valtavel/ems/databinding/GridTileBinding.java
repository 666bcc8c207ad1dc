/*
 * Binds grid_tile: a ConstraintLayout root with an ImageButton btn, an inner ConstraintLayout cl
 * and two TextViews, count and title. inflate creates the layout and passes it to bind. bind finds
 * each child beneath the root in the order btn, cl, count, title, and throws naming the first one
 * absent.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class GridTileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btn;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView title;

  private GridTileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btn,
      @NonNull ConstraintLayout cl, @NonNull TextView count, @NonNull TextView title) {
    this.rootView = rootView;
    this.btn = btn;
    this.cl = cl;
    this.count = count;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridTileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the root's layout params; addView does any
    // attaching, and bind gets the grid tile's own root.
    View root = inflater.inflate(R.layout.grid_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridTileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn;
      ImageButton btn = ViewBindings.findChildViewById(rootView, R.id.btn);
      if (btn == null) {
        break missingId;
      }

      id = R.id.cl;
      // cl is searched beneath the root like the other children rather than taken from the root,
      // so it is a separate view from getRoot.
      ConstraintLayout cl = ViewBindings.findChildViewById(rootView, R.id.cl);
      if (cl == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, R.id.count);
      if (count == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. For example, with btn and cl present but
      // count absent, the earlier break would have named count and this line is never reached.
      return new GridTileBinding((ConstraintLayout) rootView, btn, cl, count, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
