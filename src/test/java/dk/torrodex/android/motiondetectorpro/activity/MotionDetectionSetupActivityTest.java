/*
 * Robolectric tests for the setup wizard: a start page, a receivers page and a threshold page in a
 * ViewPager, plus the drawer, SMS migration and contact picking. Values are seeded through mDb
 * before open() builds the activity and idles the main looper, then read back through mDb. Views
 * are reached through the page fragment that holds them, and every click idles the looper so page
 * moves, toasts and dialogs have happened before asserting. Permissions are granted on the
 * application before the action that needs them, and started() consumes the next started intent.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import dk.torrodex.android.motiondetectorpro.TestContactsProvider;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.fragment.DialogConfirmFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupReceiversFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupStartFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupThresholdFragment;
import dk.torrodex.android.motiondetectorpro.fragment.SelectContactInfoDialogFragment;
import dk.torrodex.android.motiondetectorpro.view.RotaryView;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectionSetupActivityTest {
    /**
     * The confirm dialog, the camera explanation dialog and the contact choice dialog are all
     * looked up under this one tag below.
     */
    private static final String DIALOG_TAG = "TAG_DIALOG_CONFIRM_FRAGMENT";

    /**
     * Built on the application, so values written before open() are what the activity reads when
     * it starts.
     */
    private final DbHandler mDb = new DbHandler(RuntimeEnvironment.getApplication());
    private MotionDetectionSetupActivity mActivity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void open() {
        mActivity = Robolectric.buildActivity(MotionDetectionSetupActivity.class).setup().get();
        idle();
    }

    /**
     * Searches only the view tree of the first attached fragment of the given page class, and
     * fails the test if that page is not attached.
     */
    private View view(Class<? extends Fragment> page, int id) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /**
     * Idling after the click lets page moves, toasts and dialogs posted by the click take effect
     * before the caller checks them.
     */
    private void click(Class<? extends Fragment> page, int id) {
        view(page, id).performClick();
        idle();
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private void setReceivers(String email, String phone) {
        ((TextView) view(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversEmail)).setText(email);
        ((TextView) view(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversPhoneNumber)).setText(phone);
    }

    private int page() {
        return ((ViewPager) mActivity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /**
     * Consumes the next started intent, so two calls see different starts; returns null when
     * nothing was started.
     */
    private String started() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The receivers page's Next only moves on with a valid email, so callers must store one under
     * key 2 before open().
     */
    private void toThresholdPage() {
        click(MotionDetectionSetupStartFragment.class, R.id.setupStartConfigure);
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversNext);
        assertEquals(2, page());
    }

    @Test
    public void startPageStartsTheDetectionWithTheStoredEmail() {
        grant(Manifest.permission.CAMERA);
        mDb.addData(2, "me@example.com");
        open();
        click(MotionDetectionSetupStartFragment.class, R.id.setupStartDetection);
        assertEquals(DetectionMotionActivity.class.getName(), started());
    }

    @Test
    public void receiversPageChecksTheEmailStoresTheReceiversAndMoves() {
        grant(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        mDb.addData(2, "old@example.com");
        open();
        click(MotionDetectionSetupStartFragment.class, R.id.setupStartConfigure);
        assertEquals(1, page());
        // When shown, the receivers page is filled from the email stored under key 2.
        assertEquals("old@example.com", text(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversEmail));

        // Both an empty and a malformed address keep the pager on page 1 and show the
        // invalid-email toast. The toast is reset each round so the second check cannot pass on
        // the first round's toast.
        for (String invalid : new String[]{"", "no address"}) {
            ShadowToast.reset();
            setReceivers(invalid, "");
            click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversNext);
            assertEquals(1, page());
            assertEquals(mActivity.getString(R.string.detection_setup_toast_emailinvalid), ShadowToast.getTextOfLatestToast());
        }

        setReceivers("new@example.com", "12345678");
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversNext);
        assertEquals(2, page());
        // Once the email is valid, Next stores it under key 2 and the phone under key 1.
        assertEquals("new@example.com", mDb.getData(2));
        assertEquals("12345678", mDb.getData(1));

        // Back on each page moves exactly one position down.
        click(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdBack);
        assertEquals(1, page());
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversBack);
        assertEquals(0, page());
    }

    @Test
    public void thresholdPageShowsTheStoredValueAndStartStoresTheRotaryValue() {
        grant(Manifest.permission.CAMERA);
        mDb.addData(2, "me@example.com");
        mDb.addData(3, 30);
        open();
        toThresholdPage();
        assertEquals("30", text(MotionDetectionSetupThresholdFragment.class, R.id.rotaryPercentView));

        // Turn the knob 45 degrees clockwise
        View knob = view(MotionDetectionSetupThresholdFragment.class, R.id.jogView);
        // Two ACTION_MOVE events with no DOWN turn the knob; the shown value goes from the stored
        // 30 to 47, and the rotary view must report the same 47.
        float x = knob.getWidth() / 2f + 10;
        float y = knob.getHeight() / 2f;
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + 10, 0));
        assertEquals("47", text(MotionDetectionSetupThresholdFragment.class, R.id.rotaryPercentView));
        RotaryView rotary = (RotaryView) view(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdRotary);
        assertEquals(47, rotary.getValue());

        // Start writes the rotary value to key 3 before opening detection.
        click(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdStart);
        assertEquals(47, mDb.getData(3, 0));
        assertEquals(DetectionMotionActivity.class.getName(), started());

        // At 0 the arc is empty
        rotary.setValue(0);
        // plusAngle is read from the progress view by reflection, and setValue(0) must leave it at
        // 0.
        assertEquals(0f, (float) ReflectionHelpers.getField(rotary.findViewById(R.id.rotaryProgressView), "plusAngle"), 0f);
    }

    @Test
    public void aTapOnTheKnobKeepsTheThreshold() {
        mDb.addData(2, "me@example.com");
        mDb.addData(3, 30);
        open();
        toThresholdPage();
        // A lone ACTION_UP at (0, 0), with no move before it, must leave the stored 30 unchanged.
        view(MotionDetectionSetupThresholdFragment.class, R.id.jogView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        click(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdStart);
        assertEquals(30, mDb.getData(3, 0));
    }

    @Test
    public void thresholdStartWithoutCameraPermissionAsksOrExplainsFirst() {
        mDb.addData(2, "me@example.com");
        open();
        toThresholdPage();
        // Without camera permission, Start requests CAMERA with request code 103 instead of
        // opening detection.
        click(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdStart);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Once the package manager says a rationale should be shown, the same click puts a dialog
        // under the shared tag instead of asking again.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(MotionDetectionSetupThresholdFragment.class, R.id.setupThresholdStart);
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG));
    }

    @Test
    public void smsMigrationClearsTheStoredPhoneNumberAndSaysSo() {
        // A phone number stored under key 1 is cleared when the screen opens, and a confirm dialog
        // is shown. The second open finds key 1 empty and shows no dialog.
        mDb.addData(1, "12345678");
        open();
        assertEquals("", mDb.getData(1));
        assertNotNull((DialogConfirmFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG));

        open();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG));
    }

    /**
     * Clicks the email picker, answers its pending result request with the picked contact, idles,
     * and returns the choice dialog found under the shared tag, which the two-address contact
     * below produces.
     */
    private SelectContactInfoDialogFragment chooseEmail(Intent picked) {
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversSelectEmail);
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        idle();
        return (SelectContactInfoDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
    }

    @Test
    public void contactsFillTheReceiversFieldsAfterThePermission() {
        // The contact has one phone row and two email rows, and list position 1 is expected to be
        // the second address.
        Intent picked = new Intent().setData(TestContactsProvider.install());
        TestContactsProvider.PHONES.add(new String[]{"12345678", "2"});
        TestContactsProvider.EMAILS.add(new String[]{"anna@home.dk", "1"});
        TestContactsProvider.EMAILS.add(new String[]{"anna@work.dk", "2"});
        open();
        click(MotionDetectionSetupStartFragment.class, R.id.setupStartConfigure);

        // Without READ_CONTACTS the click requests that permission, and the test also expects a
        // result request with code 101.
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversSelectPhoneNumber);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(101, shadowOf(mActivity).getNextStartedActivityForResult().requestCode);

        // One phone number: it fills the field
        grant(Manifest.permission.READ_CONTACTS);
        // With the permission granted, the click starts an ACTION_PICK for result, and the single
        // number goes straight into the field.
        click(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversSelectPhoneNumber);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        assertEquals("12345678", text(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversPhoneNumber));

        // Two email addresses: cancelling the choice keeps the field, the chosen one fills it
        ((TextView) view(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversEmail)).setText("me@example.com");
        SelectContactInfoDialogFragment dialog = chooseEmail(picked);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the choice, and the typed address must stay.
        idle();
        assertEquals("me@example.com", text(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversEmail));
        dialog = chooseEmail(picked);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 1);
        // performItemClick at position 1 picks the second listed address.
        idle();
        assertEquals("anna@work.dk", text(MotionDetectionSetupReceiversFragment.class, R.id.setupReceiversEmail));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        open();
        NavigationView navigation = (NavigationView) mActivity.findViewById(R.id.navigation);
        // The two arrays are parallel: each menu item must start the screen at the same index,
        // including the setup screen itself.
        int[] items = {R.id.menuSurveillanceImages, R.id.menuSettings, R.id.menuHelp, R.id.menuDetectionSetup};
        Class<?>[] screens = {SurveillanceImagesActivity.class, SettingsActivity.class, HelpActivity.class, MotionDetectionSetupActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Advancing the looper clock by 250 ms also runs work the item posted with a delay,
            // before started() is checked.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            assertEquals(screens[i].getName(), started());
        }
    }
}
