/*
 * Lets a touch on an anchor view act on another view. The anchor forwards its events here, and
 * each event recomputes an expanded rectangle from the anchor's hit-rect size and the ratio.
 * Events of a gesture that began inside it are re-aimed at the delegate's center, or at (-1, -1)
 * once they stray outside, then dispatched to the delegate.
 */
package com.oblevex.justinmobile.obscured;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class ExpandedTouchDelegate
  extends TouchDelegate
{
  private View anchorView;
  private View delegateView;
  /**
   * Fractions of the anchor's width and height; e.g. left -0.5 and right 1.5 on a 100 px wide
   * anchor give -50 to 150 in the anchor's own coordinates.
   */
  private RectF expansionRatio;
  private Rect hitRect = new Rect();
  private Rect lastHitRect = new Rect();
  private Rect expandedRect = new Rect();
  private boolean touchActive;
  
  public ExpandedTouchDelegate(View anchor, View delegate, RectF ratio)
  {
    // The parent rectangle is left empty because onTouchEvent is replaced entirely and never uses
    // it.
    super(new Rect(0, 0, 0, 0), delegate);
    this.anchorView = anchor;
    this.delegateView = delegate;
    this.expansionRatio = ratio;
  }
  
  public static void expandTouchArea(View anchor, View delegate, RectF ratio)
  {
    anchor.setTouchDelegate(new ExpandedTouchDelegate(anchor, delegate, ratio));
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    updateExpandedRect();
    int x = (int)event.getX();
    int y = (int)event.getY();
    boolean sendToDelegate = true;
    boolean inBounds = true;
    boolean handled = false;
    switch (event.getAction()) {
    // Only a gesture whose DOWN lands inside the bounds is forwarded.
    case MotionEvent.ACTION_DOWN:
      if (this.expandedRect.contains(x, y)) {
        this.touchActive = true;
      } else {
        this.touchActive = false;
        sendToDelegate = false;
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_MOVE:
      sendToDelegate = this.touchActive;
      if (sendToDelegate && !this.expandedRect.contains(x, y)) {
        inBounds = false;
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      sendToDelegate = this.touchActive;
      this.touchActive = false;
      break;
    default:
      sendToDelegate = false;
    }
    if (sendToDelegate) {
      if (inBounds) {
        event.setLocation(this.delegateView.getWidth() / 2, this.delegateView.getHeight() / 2);
      } else {
        // Outside the expanded area: move the event off the delegate
        event.setLocation(-1.0F, -1.0F);
      }
      handled = this.delegateView.dispatchTouchEvent(event);
    }
    return handled;
  }
  
  /**
   * Recomputes only when the anchor's hit rect changed; only its width and height are used, so the
   * rectangle is relative to the anchor, not to its position.
   */
  private void updateExpandedRect()
  {
    this.anchorView.getHitRect(this.hitRect);
    if (!this.hitRect.equals(this.lastHitRect))
    {
      this.lastHitRect.set(this.hitRect);
      int width = this.lastHitRect.width();
      int height = this.lastHitRect.height();
      this.expandedRect.left = ((int)(this.expansionRatio.left * width));
      this.expandedRect.top = ((int)(this.expansionRatio.top * height));
      this.expandedRect.right = ((int)(this.expansionRatio.right * width));
      this.expandedRect.bottom = ((int)(this.expansionRatio.bottom * height));
    }
  }
}
