package com.valtavel.hextools.Widgets;

/**
 * A listener for tracking events related to fast-scroller.
 */
public interface PixFastScrollChangeListener {
  /** Notified when the scroller starts moving. */
  void onFastScrollStart(CustomPix fastScroller);

  /** Notified when the scroller stop moving. */
  void onFastScrollStop(CustomPix fastScroller);
}
