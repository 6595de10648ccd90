// Stand-in for the YouTube Android Player API's intent helper (com.google.android.youtube.player.YouTubeIntents).
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;

public class YouTubeIntents {

    /** Whether an installed YouTube app takes a video sent to it for upload. */
    public static boolean canResolveUploadIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").setPackage("com.google.android.youtube");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
