// Stand-in for the Kakao SDK's user info answer (com.kakao.usermgmt.response.MeV2Response).
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final String id;
    private final UserAccount kakaoAccount;

    public MeV2Response(String id, UserAccount kakaoAccount) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
    }

    /**
     * String here; the SDK's is long.
     */
    public String getId() {
        return id;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
