// Stand-in for Kakao Navi's route options (com.kakao.kakaonavi.NaviOptions); the stand-in's coordinates are always WGS84.
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;

public class NaviOptions {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setCoordType(CoordType coordType) {
            return this;
        }

        public NaviOptions build() {
            return new NaviOptions();
        }
    }
}
