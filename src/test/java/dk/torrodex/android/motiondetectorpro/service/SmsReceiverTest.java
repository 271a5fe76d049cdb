/*
 * Feeds SmsReceiver real SMS_RECEIVED broadcasts built from hand-made PDUs and checks its remote
 * control. With remote startup on and the right password, "start" opens DetectionMotionActivity
 * with the arm-alarm extra, stores the sender under DbHandler key 1 and texts a reply. "stop"
 * broadcasts INTENT_CLOSE and replies. A wrong password, or remote startup turned off, gets no
 * activity and no reply.
 */
package dk.torrodex.android.motiondetectorpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.io.ByteArrayOutputStream;

import dk.torrodex.android.motiondetectorpro.activity.DetectionMotionActivity;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private static final String SENDER = "4512345678";
    private Application mApp;

    @Before
    public void remoteStartupOnWithPassword() {
        mApp = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the receiver sees these values on the first message.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("motiondetector_remotestartup", true)
                .putString("motiondetector_remotestartup_password", "secret").commit();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the default manager outlives a test
    }

    // A GSM SMS-DELIVER PDU from SENDER with a 7-bit text (letters, digits and space are ASCII there)
    private static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);       // no service centre
        out.write(0x04);    // SMS-DELIVER
        // The address length counts digits, not bytes: 10 here.
        out.write(SENDER.length());
        out.write(0x81);
        // Semi-octets hold two digits per byte with the second digit in the high nibble, so "45"
        // becomes 0x54. SENDER must have an even number of digits, or charAt(i + 1) runs past its
        // end.
        for (int i = 0; i < SENDER.length(); i += 2) {
            out.write((SENDER.charAt(i + 1) - '0') << 4 | (SENDER.charAt(i) - '0'));
        }
        out.write(0);       // protocol
        out.write(0);       // 7-bit alphabet
        out.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 7);
        // For the 7-bit alphabet the user data length counts characters, not bytes.
        out.write(text.length());
        // Packs the 7-bit characters end to end, lowest bit first. acc gathers the bits, and each
        // full byte is written as soon as 8 are present.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                out.write(acc & 0xff);
            }
        }
        // "start secret" has 12 characters, which is 84 bits: the loop writes 10 bytes, and the
        // remaining 4 bits go out here as an 11th byte.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    private void receive(String text) {
        // The PDU array and the 3gpp format go in the extras an SMS_RECEIVED intent carries;
        // idling the main looper then runs the receiver before any check.
        mApp.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][] {pdu(text)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextSmsParams lastReply() {
        // Returns null when nothing was sent since the clear in the @Before method.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void startWithThePasswordArmsSurveillanceAndReplies() {
        receive("start secret");

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DetectionMotionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("dk.torrodex.android.motiondetectorpro.armalarm", false));
        assertEquals(SENDER, new DbHandler(mApp).getData(1));
        assertEquals(SENDER, lastReply().getDestinationAddress());
        assertEquals("Motion Detector Pro is watching. Stop it with: stop secret", lastReply().getText());
    }

    @Test
    public void stopWithThePasswordBroadcastsCloseAndReplies() {
        // "Stop" with a capital letter is still taken as the stop command.
        receive("Stop secret");

        boolean closed = false;
        // INTENT_CLOSE sits among other broadcasts, including the SMS_RECEIVED intent itself, so
        // every one is scanned.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            closed |= SmsReceiver.INTENT_CLOSE.equals(sent.getAction());
        }
        assertTrue(closed);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(SENDER, lastReply().getDestinationAddress());
        assertEquals("Motion Detector Pro has stopped", lastReply().getText());
    }

    @Test
    public void wrongPasswordOrRemoteStartupOffDoesNothing() {
        receive("start wrong");
        // Remote startup is switched off before the second message, which carries the right
        // password.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("motiondetector_remotestartup", false).commit();
        receive("start secret");

        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(lastReply());
        // The two broadcasts are the test's own SMS_RECEIVED intents, so the receiver broadcast
        // nothing, INTENT_CLOSE included.
        assertEquals(2, shadowOf(mApp).getBroadcastIntents().size());
    }
}
