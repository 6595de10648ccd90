/*
 * Shows a dialog that cannot be cancelled and closes itself after WaitTimeSeconds (15) unless it
 * is dismissed earlier. A Timer counts on its own thread and posts to a Handler, so the timed
 * dismiss runs on the Handler's thread.
 */
package com.sky.and.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sky.and.petshop.Base.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaitDlg extends Dialog {

	public WaitDlg(Context context) {
        super(context, R.style.WaitDialog);
        setContentView(R.layout.wait);
        setCancelable(false);
        // If show throws, the constructor returns before any timer exists, so mTimer stays null.
        try {
        	show();
        } catch(Exception e) {
        	try{
        		dismiss();
        	} catch(Exception ex) {;}
        	return;
        }
        // Field initializers run before this constructor body, so timeLimitHandler already exists
        // when the task can fire.
        mTask = new TimerTask() {
            @Override
            public void run() {
            	timeLimitHandler.sendEmptyMessage(0);
                return;
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTask, WaitTimeSeconds * 1000);
	}

    /**
     * The timer is cancelled first so the timeout cannot fire after a manual close. A second call
     * finds mTimer null, and errors from the dialog are swallowed.
     */
    public void dismiss() {
        if(mTimer!=null) mTimer.cancel();
        mTimer = null;
        try {
        	super.dismiss();
        } catch(Exception e) {;}
    }
    private static final int WaitTimeSeconds = 15; 
    
    // Handler 새성
    private Handler timeLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	dismiss();
        	return;
        }
    };
    
    public Timer     mTimer  = null;
    private TimerTask  mTask= null;
}
