/*
 * Sends a POLL message under KEY_POLL to the given Handler about once a second from its own
 * thread. It stops by itself after 60 messages, or earlier when stop is called.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PollingThread implements Runnable {

    private Handler mHandler;
    /**
     * volatile so that stop, called from another thread, is seen by the loop.
     */
    private volatile boolean mRunning = true;
    public final static int POLL = 1;
    public final static String KEY_POLL = "POLLINGTHREAD.POLL";
    private int mKillMe = 60; // Duration in seconds

    public PollingThread(Handler handler){
        mHandler = handler;
    }

    public void stop(){
        mRunning = false;
    }


    public void run() {

        while(mRunning){

            Log.d("PollingThread", "Polling is running");

            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt(PollingThread.KEY_POLL, PollingThread.POLL);
            message.setData(bundle);
            mHandler.sendMessage(message);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Counts down one per message, so reaching 0 after the 60th message ends the loop.
            mKillMe = mKillMe-1;
            if(mKillMe == 0){
                mRunning = false;
            }
        }

    }


}
