/*
 * Binds pending_production_list_tile: a LinearLayout root with five required children, two
 * CardViews (gridCard and mainCard), two LinearLayouts and a heading TextView. inflate inflates
 * the layout without attaching it, adds it to the parent when asked, and calls bind. bind finds
 * the children by id in a set order and throws naming the first missing one. Each field is final
 * and set once by the private constructor.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class PendingProductionListTileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView gridCard;

  @NonNull
  public final LinearLayout gridll;

  @NonNull
  public final TextView heading;

  @NonNull
  public final LinearLayout linearLayout69;

  @NonNull
  public final CardView mainCard;

  private PendingProductionListTileBinding(@NonNull LinearLayout rootView,
      @NonNull CardView gridCard, @NonNull LinearLayout gridll, @NonNull TextView heading,
      @NonNull LinearLayout linearLayout69, @NonNull CardView mainCard) {
    this.rootView = rootView;
    this.gridCard = gridCard;
    this.gridll = gridll;
    this.heading = heading;
    this.linearLayout69 = linearLayout69;
    this.mainCard = mainCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PendingProductionListTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PendingProductionListTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only lends layout params; attaching, when requested,
    // happens through addView, and bind always gets the tile's root.
    View root = inflater.inflate(R.layout.pending_production_list_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PendingProductionListTileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // Lookups run gridCard, gridll, heading, linearLayout69, mainCard. If only mainCard is absent,
    // the four earlier lookups pass, id is left at R.id.mainCard, and the message names mainCard.
    missingId: {
      id = R.id.gridCard;
      CardView gridCard = ViewBindings.findChildViewById(rootView, R.id.gridCard);
      if (gridCard == null) {
        break missingId;
      }

      id = R.id.gridll;
      LinearLayout gridll = ViewBindings.findChildViewById(rootView, R.id.gridll);
      if (gridll == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, R.id.heading);
      if (heading == null) {
        break missingId;
      }

      id = R.id.linearLayout69;
      LinearLayout linearLayout69 = ViewBindings.findChildViewById(rootView, R.id.linearLayout69);
      if (linearLayout69 == null) {
        break missingId;
      }

      id = R.id.mainCard;
      CardView mainCard = ViewBindings.findChildViewById(rootView, R.id.mainCard);
      if (mainCard == null) {
        break missingId;
      }

      // Reached only when all five children were found. The root cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new PendingProductionListTileBinding((LinearLayout) rootView, gridCard, gridll,
          heading, linearLayout69, mainCard);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
