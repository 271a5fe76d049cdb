/*
 * Sends a text through the default SmsManager and routes its sent-status broadcast, an intent with
 * the "SMS_SENT" action, to the receiver built in the constructor.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

public class SmsHandler {
	private String SENT = "SMS_SENT";	
	private Context context = null;
	public SmsBroadcastReceiver smsBroadCastReceiver;
	public SmsHandler(Context context){
		this.context = context;
		smsBroadCastReceiver = new SmsBroadcastReceiver();
	}
	
	public void sendSMS(String message, String phoneNumber)        
    {                
         
        PendingIntent sentPI = PendingIntent.getBroadcast(this.context, 0,
        		new Intent(SENT), 0);
 
        // Registration comes before sendTextMessage so the receiver is listening when the
        // sent-status broadcast arrives.
        context.registerReceiver(smsBroadCastReceiver, new IntentFilter(SENT));
                
        SmsManager smsMgr =SmsManager.getDefault();
        smsMgr.sendTextMessage(phoneNumber, null, message, sentPI, null);     
 
    }
	 

}
