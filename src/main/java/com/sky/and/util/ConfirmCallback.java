package com.sky.and.util;

import android.content.Context;

/**
 * Receives the answer of a ConfirmDialog: isOk, the caller's what and its extra object.
 */
public interface ConfirmCallback {
	public void confirmDialogResult(boolean isOk, int what, Object extra);
	/**
	 * The dialog is built on this context.
	 */
	public Context getContext();
}
