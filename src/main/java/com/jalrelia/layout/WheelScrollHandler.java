/*
 * Drives a wheel's fling or settle motion by polling the shared scroller on each message. Each
 * poll feeds the change since the previous poll to doScroll, and polling continues until the
 * scroller finishes.
 */
package com.jalrelia.layout;

import android.os.Handler;
import android.os.Message;

final class WheelScrollHandler extends Handler {
	final WheelView wheel;
	WheelScrollHandler(WheelView wheel){
		this.wheel = wheel;
	}
    @Override
    public void handleMessage(Message msg)
    {
    	wheel.scroller.computeScrollOffset();
        int currentY = wheel.scroller.getCurrY();
        // The sign is reversed: lastScroll 125 and currY 140 give a delta of -15, matching the
        // negated distances the gesture listener passes.
        int delta = wheel.lastScroll - currentY;
        wheel.lastScroll = currentY;
        if(delta != 0)
        {
        	wheel.doScroll(delta);
        }
        // Completion is forced once the current Y reaches the final Y exactly.
        if(Math.abs(currentY - wheel.scroller.getFinalY()) <= 0)
        {
            currentY = wheel.scroller.getFinalY();
            wheel.scroller.forceFinished(true);
        }
        if(!wheel.scroller.isFinished())
        {
        	// Keeps polling with the same what until finished. Then flingMessage finishes scrolling, and
        	// any other value stops it.
        	wheel.scrollHandler.sendEmptyMessage(msg.what);
        } else
        if(msg.what == wheel.flingMessage)
        {
        	wheel.finishScrolling();
        } else
        {
        	wheel.stopScrolling();
        }
    }
}
