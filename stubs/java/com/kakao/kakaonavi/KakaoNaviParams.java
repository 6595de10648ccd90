// Stand-in for Kakao Navi's request (com.kakao.kakaonavi.KakaoNaviParams).
package com.kakao.kakaonavi;

public class KakaoNaviParams {
    final Location destination;

    private KakaoNaviParams(Location destination) {
        this.destination = destination;
    }

    public static Builder newBuilder(Location destination) {
        return new Builder(destination);
    }

    public static class Builder {
        private final Location destination;

        private Builder(Location destination) {
            this.destination = destination;
        }

        /**
         * This stub drops the options; the SDK's builder keeps them for the request.
         */
        public Builder setNaviOptions(NaviOptions naviOptions) {
            return this;
        }

        public KakaoNaviParams build() {
            return new KakaoNaviParams(destination);
        }
    }
}
