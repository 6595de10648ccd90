// Stand-in for the Kakao SDK's profile data (com.kakao.usermgmt.response.model.Profile).
package com.kakao.usermgmt.response.model;

public class Profile {
    private final String nickname;
    private final String profileImageUrl;

    public Profile(String nickname, String profileImageUrl) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /** The stand-in has no separate thumbnail: the profile image itself. */
    public String getThumbnailImageUrl() {
        return profileImageUrl;
    }
}
