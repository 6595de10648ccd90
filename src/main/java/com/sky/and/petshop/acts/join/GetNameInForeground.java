package com.sky.and.petshop.acts.join;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Gets the token while the user is on the screen, so what the user can fix (including
 * GooglePlayServicesAvailabilityException, a UserRecoverableAuthException) goes to
 * JoinSelect.handleGoogleException.
 */
public class GetNameInForeground extends AbstractGetNameTask {

	GetNameInForeground(JoinSelect activity, String email, String scope) {
		super(activity, email, scope);
	}

	@Override
	protected String fetchToken() throws IOException {
		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
		} catch (UserRecoverableAuthException e) {
			// The user can resolve this one. The activity handles it, and meanwhile null is
			// returned.
			mActivity.handleGoogleException(e);
		} catch (GoogleAuthException e) {
			// The user cannot resolve this; it goes to onError, then null is returned.
			onError("Unrecoverable error " + e.getMessage(), e);
		}
		// null means no token. IOException passes to the caller.
		return null;
	}
}
