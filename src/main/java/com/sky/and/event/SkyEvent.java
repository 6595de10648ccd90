package com.sky.and.event;

import android.view.View;

/** An event a view sends to its OnSkyListener: the sender, a value, an index and extra data. */
public class SkyEvent {
	public View obj;
	public Object objValue;
	public int intValue;
	public Object extraValue;

	public SkyEvent(View obj, Object objValue, int intValue, Object extraValue) {
		this.obj = obj;
		this.objValue = objValue;
		this.intValue = intValue;
		this.extraValue = extraValue;
	}

	/**
	 * For events that carry only an index; objValue and extraValue stay null.
	 */
	public SkyEvent(View obj, int intValue) {
		this(obj, null, intValue, null);
	}
}
