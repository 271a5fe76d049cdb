/*
 * Robolectric tests for the motion setup screen: saving settings on start, contact picking, the
 * polling thread, first-run EULA and the navigation buttons. Each test calls open(), which writes
 * key 11 and builds the activity through setup, keeping the controller so close() can run the
 * lifecycle down afterwards. click() finds a view by its visible text, clicks it and returns the
 * intent the activity started, or null when the click started nothing. That null is how a refused
 * start is detected. Stored settings are read back through DbHandler keys to check what the start
 * button saved.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import dk.torrodex.android.motiondetectorpro.MotionDetectorProApplication;
import dk.torrodex.android.motiondetectorpro.TestContactsProvider;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class DetectionMotionSetupActivityTest {

    /**
     * Set by open() and torn down in close(), so every test must call open() or close() fails on
     * null.
     */
    private ActivityController<DetectionMotionSetupActivity> mController;

    private DetectionMotionSetupActivity open(boolean firstRun) {
        // Key 11 carries the first-run flag and must be written before the activity is built,
        // since open(true) is what makes the activity start the EULA screen during setup.
        new DbHandler(RuntimeEnvironment.getApplication()).addData(11, firstRun);
        mController = Robolectric.buildActivity(DetectionMotionSetupActivity.class).setup();
        return mController.get();
    }

    @After
    public void close() throws InterruptedException {
        // The first poll finds no surveillance running and stops the polling thread.
        Thread.sleep(50);
        // The sleep gives the polling thread time for its poll, and idling the main looper then
        // runs anything it posted, before the lifecycle is walked down so the activity does not
        // outlive the test.
        shadowOf(Looper.getMainLooper()).idle();
        mController.pause().stop().destroy();
    }

    private static Intent click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches views by their displayed text and clicks only the first match, so the label must
        // pick out the intended button on the screen.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        // getNextStartedActivity consumes the queued intent, so each click sees only its own
        // start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startStoresTheSettingsAndOpensSurveillanceOnlyWithAValidEmail() {
        DetectionMotionSetupActivity activity = open(false);
        ((EditText) activity.findViewById(R.id.detection_motion_setup_phonenumber)).setText("12345678");
        EditText email = (EditText) activity.findViewById(R.id.detection_motion_setup_email);
        email.setText("not an email");
        ((SeekBar) activity.findViewById(R.id.detection_motion_setup_sensitivity)).setProgress(70);
        ((CheckBox) activity.findViewById(R.id.detection_setup_frontfacecamera)).setChecked(true);

        // Phone, sensitivity and camera are already filled, so only the malformed email can block
        // the start here: nothing is started and the invalid-email toast is shown.
        assertNull(click(activity, "Start surveillance"));
        assertEquals(activity.getString(R.string.detection_setup_toast_emailinvalid), ShadowToast.getTextOfLatestToast());

        email.setText("receiver@example.com");
        assertEquals(DetectionMotionActivity.class.getName(),
                click(activity, "Start surveillance").getComponent().getClassName());
        // Keys 1, 2, 3 and 14 must hold exactly what was entered above: the phone text, the email,
        // seek bar progress 70 and the checked front camera box.
        DbHandler db = new DbHandler(activity);
        assertEquals("12345678", db.getData(1, ""));
        assertEquals("receiver@example.com", db.getData(2, ""));
        assertEquals(70, db.getData(3, 0));
        assertEquals(true, db.getData(14, false));
    }

    @Test
    public void contactPickPrefersTheMobileNumberAndOffersTheOthers() {
        // The second column of each PHONES row is the contacts phone type, where 2 is the
        // platform's mobile type, so 22222222 is the number expected to fill the field.
        Uri contact = TestContactsProvider.install();
        TestContactsProvider.PHONES.add(new String[]{"11111111", "1"});
        TestContactsProvider.PHONES.add(new String[]{"22222222", "2"});
        DetectionMotionSetupActivity activity = open(false);
        EditText phone = (EditText) activity.findViewById(R.id.detection_motion_setup_phonenumber);
        phone.setText("12345678");
        // A cancelled pick must leave the typed number unchanged.
        shadowOf(activity).receiveResult(click(activity, "Pick from contacts"), Activity.RESULT_CANCELED, null);
        assertEquals("12345678", phone.getText().toString());

        Intent pick = click(activity, "Pick from contacts");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("22222222", phone.getText().toString());

        // The remaining number is offered in a dialog; the item ending in 11111111 is clicked by
        // suffix so the test does not depend on item order.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose other number", shadowOf(dialog).getTitle().toString());
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals(2, items.length);
        shadowOf(dialog).clickOnItem(items[0].toString().endsWith("11111111") ? 0 : 1);
        assertEquals("11111111", phone.getText().toString());
    }

    @Test
    public void pausingTheScreenStopsItsPollingWhileSurveillanceRuns() throws InterruptedException {
        // A long-sleeping thread registered as the application's detection thread makes
        // surveillance appear to be running to the screen.
        Thread surveillance = new Thread(() -> {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
            }
        });
        surveillance.start();
        ((MotionDetectorProApplication) RuntimeEnvironment.getApplication()).setMdThread(surveillance);
        // The polling thread object is read by reflection before pausing, so that same object is
        // checked after resume.
        Object polling = ReflectionHelpers.getField(open(false), "mPollingThread");
        // Even though resume follows the pause, the thread read earlier must have mRunning false.
        mController.pause().resume();
        assertFalse((boolean) ReflectionHelpers.getField(polling, "mRunning"));
        // Interrupting ends the sleeping thread so it does not outlive the test.
        surveillance.interrupt();
    }

    @Test
    public void firstRunShowsTheEulaAndTheButtonsOpenTheirScreens() {
        DetectionMotionSetupActivity activity = open(true);
        // On first run the EULA help screen is started during setup, so it is the first queued
        // intent, carrying the EULA headline and text ids as extras.
        Intent eula = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals(R.string.eula_headline, eula.getIntExtra(HelpActivity.BUNDLE_KEY_HEADLINE_ID, 0));
        assertEquals(R.string.eula_text, eula.getIntExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, 0));

        // Each button is checked by the class it starts, except the licence help, which is checked
        // by its text extra.
        assertEquals(DetectionMotionSetupAdvancedActivity.class.getName(),
                click(activity, "Advanced settings").getComponent().getClassName());
        assertEquals(R.string.license_help_text,
                click(activity, "About the licence").getIntExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, 0));
        assertEquals(LicensePurchaseActivity.class.getName(),
                click(activity, "Purchase licence").getComponent().getClassName());
        assertEquals(DonationPurchaseActivity.class.getName(),
                click(activity, "Donate").getComponent().getClassName());
    }
}
