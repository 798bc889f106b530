package com.oblevex.justinmobile.obscured;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * TouchDelegate that forwards touches on the anchor to the delegate view whenever they fall inside
 * a rectangle scaled from the anchor's size.
 */
public class ExpandedTouchDelegate
  extends TouchDelegate
{
  private View anchorView;
  private View delegateView;
  private RectF expansionRatio;
  private Rect hitRect = new Rect();
  private Rect lastHitRect = new Rect();
  private Rect expandedRect = new Rect();
  private boolean touchActive;
  
  public ExpandedTouchDelegate(View anchor, View delegate, RectF ratio)
  {
    // The base rectangle is empty because onTouchEvent is fully overridden and hit-tests against
    // expandedRect instead.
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
    Rect bounds = this.expandedRect;
    View target = this.delegateView;
    int x = (int)event.getX();
    int y = (int)event.getY();
    int action = event.getAction();
    boolean sendToDelegate = true;
    boolean inBounds = true;
    boolean handled = false;
    switch (action) {
    // Actions 0 to 3 are DOWN, UP, MOVE and CANCEL. Only a gesture whose DOWN lands inside the
    // bounds is forwarded.
    case 0:
      if (bounds.contains(x, y)) {
        this.touchActive = true;
      } else {
        this.touchActive = false;
        sendToDelegate = false;
      }
      break;
    case 1:
    case 2:
      sendToDelegate = this.touchActive;
      // UP or MOVE outside the bounds is still forwarded, but relocated so the delegate sees it
      // off its own area.
      if (sendToDelegate && !bounds.contains(x, y)) {
        inBounds = false;
      }
      break;
    case 3:
      sendToDelegate = this.touchActive;
      // CANCEL ends the gesture, so later events are dropped until the next DOWN inside.
      this.touchActive = false;
      break;
    default:
      sendToDelegate = false;
    }
    if (sendToDelegate) {
      if (inBounds) {
        // Forwarded events are moved to the delegate's centre, so the delegate treats them as a
        // hit wherever the finger actually is.
        event.setLocation(target.getWidth() / 2, target.getHeight() / 2);
      } else {
        // Outside the expanded area: move the event off the delegate
        event.setLocation(-1.0F, -1.0F);
      }
      handled = target.dispatchTouchEvent(event);
    }
    return handled;
  }
  
  private void updateExpandedRect()
  {
    // The bounds are recomputed only when the anchor's hit rect changes size or position.
    this.anchorView.getHitRect(this.hitRect);
    if (!this.hitRect.equals(this.lastHitRect))
    {
      this.lastHitRect.set(this.hitRect);
      int width = this.lastHitRect.width();
      int height = this.lastHitRect.height();
      Rect bounds = this.expandedRect;
      float left = this.expansionRatio.left;
      float widthF = width;
      // Each edge is ratio times anchor size, in the anchor's own coordinates. For a 200x100
      // anchor, ratio (-0.5, 0, 1.5, 1) gives left -100, top 0, right 300, bottom 100.
      bounds.left = ((int)(left * widthF));
      float top = this.expansionRatio.top;
      float heightF = height;
      bounds.top = ((int)(top * heightF));
      bounds.right = ((int)(this.expansionRatio.right * widthF));
      bounds.bottom = ((int)(this.expansionRatio.bottom * heightF));
    }
  }
}
