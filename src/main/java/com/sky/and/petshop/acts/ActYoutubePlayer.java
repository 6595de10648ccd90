/*
 * Plays one YouTube video whose id comes from the MOV_ID key of the "info" extra, with a close
 * button and a play/pause toggle. doResume initializes the player unless it is paused, so a resume
 * after a pause continues playback instead of reloading it. onReady hides the spinner and starts
 * playback. Each state reported through onStateChange is mirrored in state, which chooses both the
 * toggle's icon and whether a tap pauses or plays.
 */
package com.sky.and.petshop.acts;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.YTParams;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.util.Util;

public class ActYoutubePlayer extends CommonActivity implements YoutubePlayerView.YouTubeListener {
    private static String tag = "ActYoutubePlayer";
    private YoutubePlayerView vvMovie = null;
    private ImageView butX = null;
    private ImageView butPlayPause = null;
    private ProgressBar pbWait = null;
    private SkyDataMap info = new SkyDataMap();
    /**
     * Starts as NONE and changes only through setStateTo.
     */
    private YoutubePlayerView.STATE state = YoutubePlayerView.STATE.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        String tmps = getIntent().getStringExtra("info");
        if(tmps != null){
            info.parseFromTransSt(tmps);
        }
        //SystemUiVisibility 변경
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * Autoplay is off and controls and info are on; playback is started by onReady instead.
     */
    private void setPlayData(){
        YTParams params = new YTParams();
        params.setAutoplay(0);
        params.setControls(1);
        params.setShowinfo(1);
        vvMovie.initialize(info.getAsString("MOV_ID"), params, this);
    }

    @Override
    public void onDestroy() {
        // The player is destroyed before the activity's own teardown.
        vvMovie.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the current orientation to setDirection before the default handling.
        this.setDirection(getResources().getConfiguration().orientation);
        super.onConfigurationChanged(newConfig);
    }

    private void setLayout() {
        setContentView(R.layout.act_youtubeplayer);
        vvMovie = (YoutubePlayerView)findViewById(R.id.vvMovie);
        vvMovie.setActivity(this);
        vvMovie.setEnabled(false);
        pbWait = (ProgressBar)findViewById(R.id.pbWait);
        butX = (ImageView)findViewById(R.id.butX);
        butPlayPause = (ImageView)findViewById(R.id.butPlayPause);
        butX.setOnClickListener(this);
        butPlayPause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.butX){
            finish();
            return;
        }else if(id == R.id.butPlayPause){
            // A tap pauses only while PLAYING; any other state, including NONE, PAUSED or
            // UNSTARTED, sends play.
            if(state == YoutubePlayerView.STATE.PLAYING){
                Util.log("pause");
                vvMovie.pause();
            }else {
                Util.log("play");
                vvMovie.play();
            }
        }
        // Reached only for taps other than butX, which returns after finish.
        super.onClick(v);
    }

    /**
     * The icon changes only on a real state change. For example, PLAYING to PAUSED swaps in
     * ico_mov_play, and a repeated PAUSED does nothing.
     */
    public void setStateTo(YoutubePlayerView.STATE state){
        if(this.state != state) {
            //상태가 변경되면 버튼의 이미지 변경할것
            if (state == YoutubePlayerView.STATE.PLAYING) {
                butPlayPause.setImageResource(R.drawable.ico_mov_pause);
            } else {
                butPlayPause.setImageResource(R.drawable.ico_mov_play);
            }
            this.state = state;
            if (this.state == YoutubePlayerView.STATE.UNSTARTED) {
                Util.log("UNSTARTED play");
            }
        }
    }

    private void setToNext(){
    }

    /**
     * A paused player resumes; in every other state, including NONE on the first resume, the
     * player is reinitialized with MOV_ID.
     */
    public void doResume() {
        if(state == YoutubePlayerView.STATE.PAUSED) vvMovie.play();
        else setPlayData();
    }

    /**
     * Pauses only when playing, so other states are left as they are.
     */
    public void doPause() {
        if(state == YoutubePlayerView.STATE.PLAYING) vvMovie.pause();
    }

    @Override
    public void OnSkyEvent(SkyEvent event) { }

    public void doWebResultCallback(String module, String id, int resultSt, SkyDataMap resultData, SkyDataMap sendData){ }

    /**
     * Fired once the player is ready: hides the spinner and starts playback.
     */
    public void onReady() {
        Util.log("onReady : ");
        pbWait.setVisibility(View.GONE);
        vvMovie.play();
    }
    /**
     * Every player state report goes through setStateTo, which keeps state and the toggle icon in
     * step.
     */
    public void onStateChange(YoutubePlayerView.STATE state) {
        Util.log("onStateChange : " + state);
        setStateTo(state);
    }
    public void onPlaybackQualityChange(String arg) {
        Util.log("onPlaybackQualityChange : " + arg);
    }
    public void onPlaybackRateChange(String arg) {
        Util.log("onPlaybackRateChange : " + arg);
    }
    public void onError(String arg) {
        Util.log("onError : " + arg);
    }
    public void onApiChange(String arg) {
        Util.log("onApiChange : " + arg);
    }
    public void onCurrentSecond(double second) {
    }
    public void onDuration(double duration) {
        Util.log("onDuration : " + duration);
    }
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
    public void logs(String msg){
        Util.log(msg);
    }
    public void setDirection(int oren){
    }
}
