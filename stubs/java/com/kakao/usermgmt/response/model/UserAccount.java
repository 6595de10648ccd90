// Stand-in for the Kakao SDK's account data (com.kakao.usermgmt.response.model.UserAccount) and its gender.
package com.kakao.usermgmt.response.model;

import com.kakao.util.OptionalBoolean;

public class UserAccount {
    private final String email;
    private final Gender gender;
    private final Profile profile;

    public UserAccount(String email, Gender gender, Profile profile) {
        this.email = email;
        this.gender = gender;
        this.profile = profile;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This stub always answers FALSE, as profileNeedsAgreement below does; the SDK's value comes
     * from the account's consent data.
     */
    public OptionalBoolean emailNeedsAgreement() {
        return OptionalBoolean.FALSE;
    }

    public Gender getGender() {
        return gender;
    }

    public Profile getProfile() {
        return profile;
    }

    public OptionalBoolean profileNeedsAgreement() {
        return OptionalBoolean.FALSE;
    }

    public static class Gender {
        private final String value;

        public Gender(String value) {
            this.value = value;
        }

        /** "male" or "female". */
        public String getValue() {
            return value;
        }
    }
}
