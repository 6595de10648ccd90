// Stand-in for the YouTube player library's player settings (com.jaedongchicken.ytplayer.model.YTParams).
package com.jaedongchicken.ytplayer.model;

public class YTParams {
    private int autoplay;
    private int controls;
    private int showinfo;

    public void setAutoplay(int autoplay) {
        this.autoplay = autoplay;
    }

    public void setControls(int controls) {
        this.controls = controls;
    }

    public void setShowinfo(int showinfo) {
        this.showinfo = showinfo;
    }
}
