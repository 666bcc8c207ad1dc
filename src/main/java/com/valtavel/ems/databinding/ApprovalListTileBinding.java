/*
 * Binds the approval_list_tile layout to typed fields: a LinearLayout root and fourteen required
 * child views under it, two Buttons, two ImageViews, three TextViews, a CardView and six
 * LinearLayouts. Callers either use one of the two inflate methods, which both end in bind, or
 * pass an already inflated root straight to bind. bind looks up each child by id in the order the
 * fields are declared. It builds the instance only when every lookup succeeds; otherwise the first
 * absent view ends the search and an exception names its id. The binding is immutable once built
 * and holds no other state.
 */
package com.valtavel.ems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavel.ems.R;

public final class ApprovalListTileBinding implements ViewBinding {
  /**
   * Returned by getRoot; every public child field below was found beneath this view by bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accpt;

  @NonNull
  public final ImageView approvalstage;

  @NonNull
  public final TextView approvalstagetxt;

  @NonNull
  public final CardView gridCard;

  @NonNull
  public final LinearLayout gridll;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView imageView66;

  @NonNull
  public final LinearLayout linearLayout67;

  @NonNull
  public final LinearLayout linearLayout69;

  @NonNull
  public final LinearLayout linearLayout71;

  @NonNull
  public final LinearLayout linearLayout82;

  @NonNull
  public final LinearLayout linearLayout83;

  @NonNull
  public final Button reject;

  @NonNull
  public final TextView textView90;

  private ApprovalListTileBinding(@NonNull LinearLayout rootView, @NonNull Button accpt,
      @NonNull ImageView approvalstage, @NonNull TextView approvalstagetxt,
      @NonNull CardView gridCard, @NonNull LinearLayout gridll, @NonNull TextView heading,
      @NonNull ImageView imageView66, @NonNull LinearLayout linearLayout67,
      @NonNull LinearLayout linearLayout69, @NonNull LinearLayout linearLayout71,
      @NonNull LinearLayout linearLayout82, @NonNull LinearLayout linearLayout83,
      @NonNull Button reject, @NonNull TextView textView90) {
    this.rootView = rootView;
    this.accpt = accpt;
    this.approvalstage = approvalstage;
    this.approvalstagetxt = approvalstagetxt;
    this.gridCard = gridCard;
    this.gridll = gridll;
    this.heading = heading;
    this.imageView66 = imageView66;
    this.linearLayout67 = linearLayout67;
    this.linearLayout69 = linearLayout69;
    this.linearLayout71 = linearLayout71;
    this.linearLayout82 = linearLayout82;
    this.linearLayout83 = linearLayout83;
    this.reject = reject;
    this.textView90 = textView90;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, the same as the three-argument form called with null
   * and false.
   */
  @NonNull
  public static ApprovalListTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalListTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is asked for. The parent only supplies layout
    // params here and the addView below does the attaching, so bind always gets the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.approval_list_tile, parent, false);
    // A non-null parent is needed whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in field order, from accpt to textView90. For example, if accpt and
   * approvalstage are found but approvalstagetxt is not, id still holds R.id.approvalstagetxt when
   * the block is left, and the message names that view.
   */
  @NonNull
  public static ApprovalListTileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.accpt;
      Button accpt = ViewBindings.findChildViewById(rootView, R.id.accpt);
      if (accpt == null) {
        break missingId;
      }

      id = R.id.approvalstage;
      ImageView approvalstage = ViewBindings.findChildViewById(rootView, R.id.approvalstage);
      if (approvalstage == null) {
        break missingId;
      }

      id = R.id.approvalstagetxt;
      TextView approvalstagetxt = ViewBindings.findChildViewById(rootView, R.id.approvalstagetxt);
      if (approvalstagetxt == null) {
        break missingId;
      }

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

      id = R.id.imageView66;
      ImageView imageView66 = ViewBindings.findChildViewById(rootView, R.id.imageView66);
      if (imageView66 == null) {
        break missingId;
      }

      id = R.id.linearLayout67;
      LinearLayout linearLayout67 = ViewBindings.findChildViewById(rootView, R.id.linearLayout67);
      if (linearLayout67 == null) {
        break missingId;
      }

      id = R.id.linearLayout69;
      LinearLayout linearLayout69 = ViewBindings.findChildViewById(rootView, R.id.linearLayout69);
      if (linearLayout69 == null) {
        break missingId;
      }

      id = R.id.linearLayout71;
      LinearLayout linearLayout71 = ViewBindings.findChildViewById(rootView, R.id.linearLayout71);
      if (linearLayout71 == null) {
        break missingId;
      }

      id = R.id.linearLayout82;
      LinearLayout linearLayout82 = ViewBindings.findChildViewById(rootView, R.id.linearLayout82);
      if (linearLayout82 == null) {
        break missingId;
      }

      id = R.id.linearLayout83;
      LinearLayout linearLayout83 = ViewBindings.findChildViewById(rootView, R.id.linearLayout83);
      if (linearLayout83 == null) {
        break missingId;
      }

      id = R.id.reject;
      Button reject = ViewBindings.findChildViewById(rootView, R.id.reject);
      if (reject == null) {
        break missingId;
      }

      id = R.id.textView90;
      TextView textView90 = ViewBindings.findChildViewById(rootView, R.id.textView90);
      if (textView90 == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null. The root cast throws
      // ClassCastException if the layout's root is not a LinearLayout.
      return new ApprovalListTileBinding((LinearLayout) rootView, accpt, approvalstage,
          approvalstagetxt, gridCard, gridll, heading, imageView66, linearLayout67, linearLayout69,
          linearLayout71, linearLayout82, linearLayout83, reject, textView90);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a partial binding, makes a layout that lacks a required
    // view fail at bind time rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
