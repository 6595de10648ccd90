/*
 * NoTouchScrollView is a ScrollView that does not take touch gestures. onInterceptTouchEvent
 * always returns false, so children still receive touches. onTouchEvent returns mScrollable, which
 * is always false, for ACTION_DOWN, so the view declines the gesture and gets none of its later
 * events.
 */
package com.sky.and.petshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoTouchScrollView extends ScrollView{
	private boolean mScrollable=false;

    public NoTouchScrollView(Context context) {
        super(context);
    }

    public NoTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning false for the down event means the rest of the gesture is not delivered to
            // this view.
            return mScrollable;

        }

        return super.onTouchEvent(ev);
    }
	
	 @Override 
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        return false;
	    }
}
