/*
 * The dialog is shown at once on the callback's context. The call returns before the user answers,
 * so the result only arrives later through the callback.
 */
package com.sky.and.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no dialog. OK reports (true, what, extra) to the callback, cancel (false, what, extra).
 */
public class ConfirmDialog {

	public static void pushConfirm(final ConfirmCallback callback
								, final int what
								, String message
								, String ok
								, String cancel
								, final Object extra) {
		// Not cancelable, so back or an outside touch cannot close it; only the two buttons end
		// it.
		new AlertDialog.Builder(callback.getContext())
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// what and extra come back unchanged, letting one callback tell several
					// dialogs apart.
					callback.confirmDialogResult(true, what, extra);
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.confirmDialogResult(false, what, extra);
				}
			})
			.show();
	}
}
