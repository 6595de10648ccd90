// Stand-in for Kakao Navi's launcher (com.kakao.kakaonavi.KakaoNaviService): hands the destination to the navigation app.
package com.kakao.kakaonavi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoNaviService {
    private static final KakaoNaviService instance = new KakaoNaviService();

    public static KakaoNaviService getInstance() {
        return instance;
    }

    /** Opens kakaonavi://navigate?name=..&x=..&y=..; throws ActivityNotFoundException when no app takes it. */
    public void navigate(Context context, KakaoNaviParams params) {
        Location destination = params.destination;
        Uri uri = new Uri.Builder().scheme("kakaonavi").authority("navigate")
                .appendQueryParameter("name", destination.name)
                .appendQueryParameter("x", String.valueOf(destination.x))
                .appendQueryParameter("y", String.valueOf(destination.y))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no app takes " + uri);
        }
        context.startActivity(intent);
    }
}
