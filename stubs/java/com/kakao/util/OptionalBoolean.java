// Stand-in for the Kakao SDK's optional flag (com.kakao.util.OptionalBoolean).
package com.kakao.util;

public enum OptionalBoolean {
    /**
     * The SDK also has NONE.
     */
    TRUE, FALSE
}
