/*
 * Turns touch gestures on a WheelView into wheel motion. A touch stops a running scroll, and a
 * drag scrolls directly. A fling starts the shared scroller and posts a message that
 * WheelScrollHandler keeps polling.
 */
package com.jalrelia.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener{
    final WheelView wheel;
    WheelGestureListener(WheelView wheel)
    {
    	this.wheel = wheel;
    }
    @Override
    public boolean onDown(MotionEvent e)
    {
        if(wheel.scrolling)
        {
        	wheel.scroller.forceFinished(true);
        	wheel.cancelScrollMessages();
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	// Absolute scroll position: for example, item 3 at height 40 with offset 5 gives 125.
    	wheel.lastScroll = wheel.currentItem * wheel.getItemHeight() + wheel.scrollOffset;
        // A cyclic wheel is effectively unbounded in both directions; a non-cyclic wheel of 10
        // items at height 40 is limited to 0..400.
        int maxY = wheel.cyclic ? Integer.MAX_VALUE : wheel.adapter.getSize() * wheel.getItemHeight();
        int minY = wheel.cyclic ? -maxY : 0;
        // The cast happens before the halving, so velocityY -1000 gives 1000 / 2 = 500.
        wheel.scroller.fling(0, wheel.lastScroll, 0, (int)(-velocityY) / 2, 0, 0, minY, maxY);
        wheel.sendFlingMessage();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	wheel.startScrolling();
    	// Negating distanceY makes the delta positive when the finger moves down.
    	wheel.doScroll((int)(-distanceY));
        return true;
    }
}
