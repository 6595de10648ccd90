// Stand-in for the YouTube player library's view (com.jaedongchicken.ytplayer.YoutubePlayerView): reports ready, playing and paused without playing anything.
package com.jaedongchicken.ytplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jaedongchicken.ytplayer.model.YTParams;

public class YoutubePlayerView extends WebView {
    private YouTubeListener listener;

    public enum STATE {
        NONE, UNSTARTED, PLAYING, PAUSED
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in needs no activity. */
    public void setActivity(Activity activity) {
    }

    public void initialize(String videoId, YTParams params, YouTubeListener listener) {
        // Unlike the library, this stub ignores videoId and params and calls onReady at once.
        this.listener = listener;
        listener.onReady();
    }

    public void play() {
        listener.onStateChange(STATE.PLAYING);
    }

    public void pause() {
        listener.onStateChange(STATE.PAUSED);
    }
}
