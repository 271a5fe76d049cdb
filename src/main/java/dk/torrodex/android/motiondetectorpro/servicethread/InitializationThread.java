/*
 * Runnable that waits out a minimum splash delay and then posts a message to the given handler,
 * with the int 1 stored under the key "command" in its bundle.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class InitializationThread implements Runnable{
	
	private long minimumSplashTime = 0;
	private long startTime;
	private Handler handler;
	
	public InitializationThread(Context context,Handler handler) {
		this.handler=handler;
	}
	
	@Override
	public void run() {
		// With minimumSplashTime at 0, startTime equals the current time, so the check below is
		// false and no sleep happens.
		startTime = System.currentTimeMillis()+minimumSplashTime;
		
		if (startTime>System.currentTimeMillis()) {
			try {
				Thread.sleep(startTime-System.currentTimeMillis());
			} catch (InterruptedException e) {
				// An interrupt only prints the stack trace, and the message is still sent.
				e.printStackTrace();
			}
			
		}
		
		Message message = handler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("command",1);
    	message.setData(bundle);
        handler.sendMessage(message);
	}

}
