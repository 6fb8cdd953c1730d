/*
 * Linear layout that consumes every touch event reaching its own onTouchEvent, so those touches
 * never reach its parent's handler, and that switches between a highlighted and a plain
 * background.
 */
package com.jalrelia.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zaltenor.bbs.R;

public class MyLinearLayout extends LinearLayout {
	
	public MyLinearLayout(Context context) {
		super(context);
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return true;
	}
	
	public final void setHighlight(boolean high)
	{
		if(high)
			setBackgroundResource(R.drawable.ui_bg_txt);
		else
			setBackgroundResource(R.drawable.ui_bg);
	}
    
}
