// Stand-in for the YouTube player library's player settings (com.jaedongchicken.ytplayer.model.YTParams).
package com.jaedongchicken.ytplayer.model;

public class YTParams {
    /**
     * Ignored here; the library applies them.
     */
    public void setAutoplay(int autoplay) {
    }

    public void setControls(int controls) {
    }

    public void setShowinfo(int showinfo) {
    }
}
