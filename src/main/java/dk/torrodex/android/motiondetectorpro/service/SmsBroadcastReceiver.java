/*
 * Stores a broadcast's result in flags that another thread can poll.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SMS_SENT result of a text sent by SmsHandler.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    public volatile boolean waitingForCallback = true;
    public volatile boolean smsSentCorrect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is written before waitingForCallback, so a poller that reads false there sees the
        // final outcome.
        smsSentCorrect = getResultCode() == Activity.RESULT_OK;
        waitingForCallback = false;
    }
}
