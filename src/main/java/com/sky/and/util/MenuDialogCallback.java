package com.sky.and.util;

import android.content.Context;

/**
 * Receives the chosen item of a MenuDialog: forwhat, the item's key and the caller's parameter.
 */
public interface MenuDialogCallback {
	/**
	 * key is the chosen item; forwhat and parameter come back as the caller gave them.
	 */
	public void menuDialogCallback(int forwhat, int key, Object parameter);
	public Context getContext();
}
