// Stand-in for the Kakao SDK's API error (com.kakao.network.ErrorResult); the stand-in API never fails, so it carries nothing.
package com.kakao.network;

public class ErrorResult {
}
