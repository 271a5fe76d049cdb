/*
 * Turns incoming SMS messages into remote commands for the motion detector, but only when remote
 * startup is enabled in preferences. Each message body and the two expected commands (a resource
 * command text, a space and the stored password) are reduced to word characters and compared
 * case-insensitively by prefix. An arm command records the sender, launches the detection activity
 * with the arm flag and texts back a confirmation. A stop command sends the INTENT_CLOSE broadcast
 * and texts back a stop reply.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import dk.torrodex.android.motiondetectorpro.activity.AbstractDetectionMotionActivity;
import dk.torrodex.android.motiondetectorpro.activity.DetectionMotionActivity;
import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.dataaccess.PreferenceHandler;

public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Action of the broadcast sent when a stop command arrives; public so other components can
	 * register for it.
	 */
	public static final String INTENT_CLOSE = "dk.torrodex.android.motiondetectorpro.CLOSEEVENT";
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION)) {
			PreferenceHandler prefernceHandler = new PreferenceHandler(context);
			boolean remoteStartupEnabled = prefernceHandler.getData(
					"motiondetector_remotestartup",
					false, true);
			if (remoteStartupEnabled) {
				SmsMessage[] msgs = null;
				Bundle bundle = intent.getExtras();
				// The SMS_RECEIVED extras carry the message as an array of raw PDUs, each
				// converted to one SmsMessage below.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				for (SmsMessage currentMessage : msgs) {
					String messageBody = currentMessage
							.getDisplayMessageBody();
					// \W removes every character other than letters, digits and underscore, so
					// spacing and punctuation are ignored: "Go, abc!" becomes "Goabc".
					messageBody = messageBody.replaceAll("\\W",
							"");

					String armAlarmCommand = context
							.getString(R.string.remote_startup_command)
							+ " "
							+ prefernceHandler
									.getData(
											"motiondetector_remotestartup_password",
											"", "string");
					// The space between command and password is stripped the same way, so both
					// sides compare as one run of word characters.
					armAlarmCommand = armAlarmCommand.replaceAll("\\W", "");

					String stopCommand = context
							.getString(R.string.remote_stop_command)
							+ " "
							+ prefernceHandler
									.getData(
											"motiondetector_remotestartup_password",
											"", "string");
					stopCommand = stopCommand.replaceAll("\\W", "");

					// Prefix match, so text after the password is ignored; arm is tested first, so
					// a body that starts with both commands only arms.
					if (messageBody.toLowerCase().startsWith(
							armAlarmCommand.toLowerCase())) {
						new DbHandler(context).addData(1,
								currentMessage.getDisplayOriginatingAddress());
						Intent activityIntent = new Intent(context,
								DetectionMotionActivity.class);
						activityIntent
								.putExtra(
										AbstractDetectionMotionActivity.EXTRA_ARM_ALARM,
										true);
						// NEW_TASK is required because the activity is started from a receiver
						// context rather than from an activity.
						activityIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(activityIntent);
						SmsManager sms = SmsManager.getDefault();

						String answerText = context
								.getString(R.string.remote_startup_message);
						// The confirmation can echo the stored password through its #password#
						// placeholder.
						answerText = answerText
								.replace(
										"#password#",
										prefernceHandler
												.getData(
														"motiondetector_remotestartup_password",
														"", "string"));
						sms.sendTextMessage(
								currentMessage.getDisplayOriginatingAddress(),
								null, answerText, null, null);
					} else if (messageBody.toLowerCase().startsWith(
							stopCommand.toLowerCase())) {

						Log.e("SmsReceiver", "Close command received");
						Intent i = new Intent();
						i.setAction(INTENT_CLOSE);
						context.sendBroadcast(i);

						SmsManager sms = SmsManager.getDefault();

						String answerText = context
								.getString(R.string.remote_stop_message);
						sms.sendTextMessage(
								currentMessage.getDisplayOriginatingAddress(),
								null, answerText, null, null);

					}
				}
			}
		}

	}

}
