// Stand-in for Kakao Navi's coordinate system choice (com.kakao.kakaonavi.options.CoordType).
package com.kakao.kakaonavi.options;

public enum CoordType {
    WGS84
}
