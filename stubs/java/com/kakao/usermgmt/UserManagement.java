// Stand-in for the Kakao SDK's user API (com.kakao.usermgmt.UserManagement): answers from the kakao.stub.* system properties.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Profile;
import com.kakao.usermgmt.response.model.UserAccount;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /**
     * Answers at once; the SDK replies after a network request.
     */
    public void me(MeV2ResponseCallback callback) {
        String gender = System.getProperty("kakao.stub.gender");
        Profile profile = new Profile(System.getProperty("kakao.stub.nickname"), System.getProperty("kakao.stub.profile"));
        UserAccount account = new UserAccount(System.getProperty("kakao.stub.email"),
                gender == null ? null : new UserAccount.Gender(gender), profile);
        callback.onSuccess(new MeV2Response(System.getProperty("kakao.stub.id"), account));
    }

    /** Closes the session; the callback (always null in the app) is not used. */
    public void requestLogout(Object callback) {
        Session.getCurrentSession().close();
    }
}
