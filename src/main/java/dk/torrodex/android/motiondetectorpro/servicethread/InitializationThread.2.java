package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class InitializationThread implements Runnable {

    private long startTime;
    private long minimumSplashTime = 0;
    private Handler handler;

    public InitializationThread(Context context, Handler handler) {
        this.handler = handler;
    }


    @Override
    public void run() {
        
        // Time planning
        startTime = System.currentTimeMillis() + minimumSplashTime; // Calculating the timestamp when the thread should be allowed to return
        
        if (startTime > System.currentTimeMillis()) {
            try {
                Thread.sleep(startTime - System.currentTimeMillis());
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("command", 1);
        msg.setData(b);
        handler.sendMessage(msg);
        
    }
}
