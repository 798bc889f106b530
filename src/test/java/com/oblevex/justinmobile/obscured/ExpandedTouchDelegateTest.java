/*
 * Checks that touches on an anchor reach a smaller delegate once its touch area is stretched: only
 * a gesture whose down lands inside the stretched area is forwarded, and then every event of it
 * is, even outside.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandedTouchDelegateTest
{
    /** Keeps each event it gets as {action, x, y}. */
    private static class RecordingView extends View
    {
        final List<String> events = new ArrayList<String>();

        RecordingView(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            events.add(event.getAction() + " " + event.getX() + "," + event.getY());
            // Returning true consumes the event.
            return true;
        }
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Down and event times are 0 and no meta keys are set; only action and position matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aGestureThatStartsInsideTheExpandedAreaReachesTheDelegate()
    {
        Context context = RuntimeEnvironment.getApplication();
        View anchor = new View(context);
        anchor.layout(0, 0, 200, 100);
        RecordingView delegate = new RecordingView(context);
        delegate.layout(0, 0, 40, 20);
        // The anchor's area reaches from x -100 to 300.
        ExpandedTouchDelegate.expandTouchArea(anchor, delegate, new RectF(-0.5F, 0.0F, 1.5F, 1.0F));

        // Outside the stretched area, so the delegate gets nothing.
        touch(anchor, MotionEvent.ACTION_DOWN, 350, 50);
        // Inside; the delegate receives it at its own centre, 20,10 of its 40 by 20.
        touch(anchor, MotionEvent.ACTION_DOWN, 250, 50);
        // Outside, yet still forwarded because the gesture began inside; it arrives at -1,-1.
        touch(anchor, MotionEvent.ACTION_UP, 350, 50);
        // A new gesture that starts outside stays with the anchor.
        touch(anchor, MotionEvent.ACTION_DOWN, 350, 50);
        touch(anchor, MotionEvent.ACTION_UP, 250, 50);

        List<String> expected = new ArrayList<String>();
        expected.add(MotionEvent.ACTION_DOWN + " 20.0,10.0");
        expected.add(MotionEvent.ACTION_UP + " -1.0,-1.0");
        assertEquals(expected, delegate.events);
    }
}
