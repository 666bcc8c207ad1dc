/*
 * Binds approvals_list_fragment. Its ConstraintLayout root also serves as the linearLayout66
 * field, and a RecyclerView, a SwipeRefreshLayout and a TextView are found beneath it. inflate
 * runs the layout inflater and then bind, which checks each required child and throws naming the
 * first missing id.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class ApprovalsListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout linearLayout66;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final TextView txt;

  private ApprovalsListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout linearLayout66, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout refresh, @NonNull TextView txt) {
    this.rootView = rootView;
    this.linearLayout66 = linearLayout66;
    this.recycler = recycler;
    this.refresh = refresh;
    this.txt = txt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout params for the root, while
    // addView below does any attaching; bind therefore always receives the inflated root.
    View root = inflater.inflate(R.layout.approvals_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalsListFragmentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // linearLayout66 is the root itself, not a child, so it needs no lookup. This cast runs
      // before any search, so a root of another type fails with ClassCastException before any
      // missing child could be reported.
      ConstraintLayout linearLayout66 = (ConstraintLayout) rootView;

      // Children are checked in the order recycler, refresh, txt. If recycler and refresh exist
      // but txt does not, the message names txt.
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, R.id.recycler);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, R.id.refresh);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.txt;
      TextView txt = ViewBindings.findChildViewById(rootView, R.id.txt);
      if (txt == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as linearLayout66, so getRoot and linearLayout66
      // return the same object.
      return new ApprovalsListFragmentBinding((ConstraintLayout) rootView, linearLayout66,
          recycler, refresh, txt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
