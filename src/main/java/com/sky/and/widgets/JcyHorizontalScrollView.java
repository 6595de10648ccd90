package com.sky.and.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when a scroll has come to rest.
 */
public class JcyHorizontalScrollView extends HorizontalScrollView {
	public interface OnEndScrollListener {
		public void onEndScroll();
	}

	private OnEndScrollListener listener = null;

	/**
	 * One Runnable instance, so removeCallbacks finds and drops the earlier post.
	 */
	private final Runnable endScroll = new Runnable() {
		@Override
		public void run() {
			// The listener is read when the call runs, so it may be set or cleared after the post.
			if (listener != null) listener.onEndScroll();
		}
	};

	public JcyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEndScrollListener(OnEndScrollListener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each move puts the call off again, so it comes once the position stops changing.
		removeCallbacks(endScroll);
		// 100 ms without a scroll change counts as rest; a fling that keeps moving keeps putting
		// the call off.
		postDelayed(endScroll, 100);
	}
}
