// Stand-in for the Kakao SDK's login session (com.kakao.auth.Session): signs in the account named by the kakao.stub.* system properties.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private boolean opened = false;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the session for the stub account; fails when kakao.stub.id is not set. */
    public void open() {
        if (System.getProperty("kakao.stub.id") == null) {
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpenFailed(new KakaoException("kakao.stub.id is not set"));
            }
            return;
        }
        opened = true;
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpened();
        }
    }

    /** Opens again only a session that is still signed in. */
    public void checkAndImplicitOpen() {
        if (opened) {
            open();
        }
    }

    public void close() {
        opened = false;
    }

    /**
     * Always false here; the Kakao SDK returns true for its own login result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
