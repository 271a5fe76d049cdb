/*
 * Runs the motion detector's setup wizard, a ViewPager whose pages at positions 0, 1 and 2 the
 * pager's listener and the back button step between; page 1 edits the email and phone receivers
 * and page 2 the sensitivity threshold. The page fragments call back through the listener
 * interfaces. The activity stores their values in DbHandler and pushes stored values back into the
 * pages whenever one is selected. Each runtime permission goes through PermissionManager, an
 * optional confirm dialog and onRequestPermissionsResult, with one integer serving as dialog id
 * and request code, so a confirmed dialog can re-issue the same request. Once the camera is
 * allowed, startMotionDetector checks the email, blocks a busy or repeated start, saves all
 * settings and opens DetectionMotionActivity.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.splunk.mint.Mint;

import dk.torrodex.android.motiondetectorpro.R;
import dk.torrodex.android.motiondetectorpro.adapter.MotionDetectionSetupAdapter;
import dk.torrodex.android.motiondetectorpro.controllers.DetectionController;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.dataaccess.PreferenceHandler;
import dk.torrodex.android.motiondetectorpro.fragment.DialogConfirmFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupReceiversFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupStartFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupThresholdFragment;
import dk.torrodex.android.motiondetectorpro.fragment.SelectContactInfoDialogFragment;
import dk.torrodex.android.motiondetectorpro.model.DialogConfirmSetting;
import dk.torrodex.android.motiondetectorpro.model.PermissionType;
import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;
import dk.torrodex.android.motiondetectorpro.service.ContactSelectionService;
import dk.torrodex.android.motiondetectorpro.service.Migration;
import dk.torrodex.android.motiondetectorpro.service.MigrationImpl;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupReceiversConfigurator;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupThresholdConfigurator;
import dk.torrodex.android.motiondetectorpro.service.PermissionManager;
import dk.torrodex.android.motiondetectorpro.util.Util;
import dk.torrodex.android.motiondetectorpro.view.DepthPageTransformer;
import dk.torrodex.android.motiondetectorpro.view.PageControl;

import java.util.ArrayList;

/**
 * Acts as the callback target for the three setup pages, the confirm dialog, the contact choice
 * dialog and the detection controller's image transfer notice.
 */
public class MotionDetectionSetupActivity extends BaseActivity implements MotionDetectionSetupReceiversFragment.OnMotionDetectionSetupReceiversListener,
        MotionDetectionSetupThresholdFragment.OnMotionDetectionSetupThresholdListener, MotionDetectionSetupStartFragment.OnMotionDetectionSetupStartListener,
        DialogConfirmFragment.OnConfirmDialogListener, SelectContactInfoDialogFragment.OnSelectContactInfoDialogListener, DetectionController.OnMotionDetectionControllerImageTransferInterface {

    private static final String TAG = "MotionDetectionSetupActivity";
    private static final String TAG_DIALOG_CONTACT_SELECTION_FRAGMENT = "TAG_DIALOG_CONTACT_SELECTION_FRAGMENT";
    private static final String TAG_DIALOG_CONFIRM_FRAGMENT = "TAG_DIALOG_CONFIRM_FRAGMENT";
    /**
     * Request code for the contact picker. It is also passed as requestId to the multi-choice
     * dialog, so onContactSelected knows which field the chosen value belongs to.
     */
    private static final int REQUEST_CODE_SELECT_PHONENUMBER = 1000;
    private static final int REQUEST_CODE_SELECT_EMAIL = 1001;
    private ViewPager mViewPager;
    private MotionDetectionSetupAdapter mMotionDetectionSetupAdapter;
    /**
     * Earliest time in milliseconds at which the next start may go through; the initial 0 lets the
     * first start pass.
     */
    private long mStartSurveillanceTimestamp = 0;
    /**
     * Length in milliseconds of the window that blocks a second start after a successful one.
     */
    private static final long MIN_TIME_BETWEEN_STARTUP = 5000;
    /**
     * Set before a permission request is made, so the permission callback can start detection with
     * the same values.
     */
    private String mEmail;
    private String mPhoneNumber;
    private int mSensitivityThreshold;
    private PageControl mPageControl;
    /**
     * Window in milliseconds in which a second back press on page 0 closes the activity.
     */
    private static final long DELAY_BACKBUTTON = 4000;
    private long mBackButtonTimestamp = 0;
    private DetectionController mDetectionController;
    private PreferenceHandler mPreferenceHandler;
    private boolean mUseFrontFaceCamera;
    /**
     * Dialog id for the SMS migration notice; onConfirmClosed takes no action for it.
     */
    private static final int DIALOG_ID_SHOW_SMS_MIGRATION_DIALOG = 1010;
    /**
     * The two handlers and runnables run the one-time drawer demo and exist only when that demo is
     * scheduled in onCreate.
     */
    private Handler mDrawerOpenHandler;
    private Handler mDrawerCloseHandler;
    private Runnable mDrawerOpenRunnable;
    private Runnable mDrawerCloseRunnable;
    //Store on external storage. Default set to false
    private boolean mStoreOnExternalStorage = false;
    private PermissionManager mPermissionManager;
    private ContactSelectionService mContactSelectionService;
    private Toolbar mToolBar;
    /**
     * Shown while the controller reports that images are being sent, and hidden again in
     * onImageTransfered.
     */
    private View mImageTransferMessage;
    private DbHandler mDbHandler;
    private Migration mMigration;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a Mint session with the app's configured id before any layout is inflated.
        Mint.initAndStartSession(this, getString(R.string.splunk_id));
        setContentView(R.layout.activity_motion_detection_setup);

        // Shared controller instance; onResume registers this activity with it for image transfer
        // notices.
        mDetectionController = DetectionController.getInstance(this);
        mDbHandler = new DbHandler(this);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        mImageTransferMessage = findViewById(R.id.imageTransferContainer);

        // Builds the navigation drawer and toolbar; mDrawerLayout, which the drawer demo below
        // uses, depends on this call.
        onCreateNavigationAndToolbar(true);

        mContactSelectionService = new ContactSelectionService(this);
        mMotionDetectionSetupAdapter = new MotionDetectionSetupAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mPermissionManager = new PermissionManager();

        mViewPager.setAdapter(mMotionDetectionSetupAdapter);
        // The first argument true draws pages in reverse order, which the depth transform needs so
        // the incoming page appears behind the outgoing one.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mPreferenceHandler = new PreferenceHandler(this);

        // Add page control
        mPageControl = (PageControl) findViewById(R.id.pageControl);
        // The page control is bound to the pager and takes the page change listener in its place.
        mPageControl.setViewPager(mViewPager);

        mPageControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each time page 1 or page 2 is selected, its fields are reloaded from storage, so
                // values saved elsewhere (for example phone numbers cleared by the migration) show
                // up. Page 2 falls back to a threshold of 50 when none is stored.
                if (position == 1) {
                    // Set email and phone in second view
                    setPhoneNumber(getPhoneNumber());
                    setEmail(getEmail());
                } else if (position == 2) {
                    setThreshold(getThreshold());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only one time - open/close drawer
        if (mDbHandler.getData(16, true)) {
            mDrawerOpenHandler = new Handler();
            mDrawerCloseHandler = new Handler();

            mDrawerOpenRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout != null) {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                        // The close is posted only after the open has run, which keeps the order
                        // fixed as open and then close.
                        mDrawerCloseHandler.postDelayed(mDrawerCloseRunnable, 1000);
                    }
                }
            };
            mDrawerCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout != null)
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            };

            // Waits for the first pre-draw pass so the drawer is laid out before it is opened.
            ViewTreeObserver observer = mDrawerLayout.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(new ShouldShowListener(mDrawerLayout));
            }
            // Cleared at once rather than after the animation, so the demo will not repeat even if
            // the activity closes before it plays.
            mDbHandler.addData(16, false);
        }


        // Migrate from SMS permission

        mMigration = new MigrationImpl();
        // When the migration reports that it applies, remote startup is switched off. Any stored
        // phone number is cleared, after the user has been told why.
        if (mMigration.migrateFromSmsPermission()) {
            PreferenceHandler pre = new PreferenceHandler(this);
            pre.setData("motiondetector_remotestartup", false);

            // Delete phone number
            String phoneNumber = getPhoneNumber();
            // The dialog is shown only if a phone number was stored; with an empty one the clear
            // would change nothing.
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                showConfirmDialog(DIALOG_ID_SHOW_SMS_MIGRATION_DIALOG, "SMS", "Unfortunately Google has removed the possibility to use SMS for notifications and remote startup. Only emails can be used now.", false);
                storePhoneNumber("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Third argument true as passed by this call; the value defaults to false when the
        // preference is absent.
        mStoreOnExternalStorage = mPreferenceHandler.getData("motiondetector_storesd", false, true);
        // Restores the sending notice if a transfer is still running when the user comes back. The
        // listener registered next hides it when the transfer finishes.
        if (mDetectionController.isSendingImages())
            mImageTransferMessage.setVisibility(View.VISIBLE);

        mDetectionController.registerImageTransferListener(this);

        syncNavigationAndToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MotionDetectorSetupReceiversConfigurator config;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHONENUMBER:
                if (resultCode == Activity.RESULT_OK) {
                    // The service pulls every phone number stored for the picked contact from the
                    // returned intent.
                    ArrayList<PhoneBookItem> phoneNumbers = mContactSelectionService.getPhoneNumberList(resultCode, data);
                    if (phoneNumbers.size() == 0) {
                        showToast("Sorry, no phonenumber found for the contact", Toast.LENGTH_SHORT);
                        Log.e(TAG, "Nothing found for the contact");
                    } else if (phoneNumbers.size() == 1) {
                        // The configurator may be null if page 1 has no live fragment; the picked
                        // value is then not applied.
                        config = mMotionDetectionSetupAdapter.getMotionDetectorReceiversConfigurator();
                        if (config != null)
                            config.setPhonenumber(phoneNumbers.get(0).getContactData());
                    } else {
                        // Multiple contact phone numbers
                        SelectContactInfoDialogFragment.newInstance(phoneNumbers, REQUEST_CODE_SELECT_PHONENUMBER).show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_EMAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // Same handling as phone numbers, but the service reads the contact's email
                    // addresses.
                    ArrayList<PhoneBookItem> emails = mContactSelectionService.getEmailList(resultCode, data);
                    if (emails.size() == 0) {
                        showToast("Sorry, no email found for the contact", Toast.LENGTH_SHORT);
                    } else if (emails.size() == 1) {
                        config = mMotionDetectionSetupAdapter.getMotionDetectorReceiversConfigurator();
                        if (config != null)
                            config.setEmail(emails.get(0).getContactData());
                    } else {
                        // Multiple contact email addresses
                        SelectContactInfoDialogFragment.newInstance(emails, REQUEST_CODE_SELECT_EMAIL).show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
                    }
                }
                break;
        }
    }

    private void setEmail(String email) {
        // Pushes a value into page 1 only when its configurator exists; otherwise the call does
        // nothing.
        MotionDetectorSetupReceiversConfigurator config = mMotionDetectionSetupAdapter.getMotionDetectorReceiversConfigurator();
        if (config != null)
            config.setEmail(email);
    }

    private void setPhoneNumber(String phoneNumber) {
        MotionDetectorSetupReceiversConfigurator config = mMotionDetectionSetupAdapter.getMotionDetectorReceiversConfigurator();
        if (config != null)
            config.setPhonenumber(phoneNumber);
    }

    private void setThreshold(int threshold) {
        // Pushes the threshold into page 2 only when its configurator exists.
        MotionDetectorSetupThresholdConfigurator config = mMotionDetectionSetupAdapter.getMotionDetectorThresholdConfigurator();
        if (config != null)
            config.setThresHold(threshold);
    }


    private void storeEmail(String email) {
        // Storage keys used in this activity: 1 is the phone number, 2 the email, 3 the threshold
        // and 14 the front camera flag.
        mDbHandler.addData(2, email);
    }

    private String getEmail() {
        // Returns an empty string when no email has been stored yet.
        return mDbHandler.getData(2, "");
    }

    private void storePhoneNumber(String phoneNumber) {
        mDbHandler.addData(1, phoneNumber);
    }

    private String getPhoneNumber() {
        return mDbHandler.getData(1, "");
    }

    private void storeThreshold(int threshold) {
        mDbHandler.addData(3, threshold);
    }

    private int getThreshold() {
        // Defaults to 50 when no threshold is stored.
        return mDbHandler.getData(3, 50);
    }

    private boolean isFrontFaceCamera() {
        // Defaults to false, the value used when the front camera choice was never stored.
        return mDbHandler.getData(14, false);
    }

    private void storeData(String email, String phoneNumber, int threshold) {
        // Writes all three settings at once just before detection starts.
        mDbHandler.addData(2, email);
        mDbHandler.addData(1, phoneNumber);
        mDbHandler.addData(3, threshold);
    }

    @Override
    public void onBackPressed() {
        // On page 0, a second press within 4000 ms closes the activity. Because the timestamp
        // starts at 0, the first press always shows the toast. Example: a press at t=10000 shows
        // the toast and stores 10000; a press at 12000 gives a gap of 2000 and finishes; a press
        // at 15000 instead gives 5000 and shows the toast again. Pages 1 and 2 step back one page;
        // any other position does nothing.
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == 0) {
            if ((System.currentTimeMillis() - mBackButtonTimestamp) > DELAY_BACKBUTTON) {
                showToast("Press back again to close Motion Detector Pro", Toast.LENGTH_SHORT);
                mBackButtonTimestamp = System.currentTimeMillis();
            } else {
                finish();
            }
        } else if (currentItem == 1) {
            mViewPager.setCurrentItem(0, true);
        } else if (currentItem == 2)
            mViewPager.setCurrentItem(1, true);
    }

    private void showConfirmDialog(int requestId, String title, String message, boolean showNoButton) {
        // requestId becomes the dialog id handed back to onConfirmClosed.
        DialogConfirmFragment fragment = DialogConfirmFragment.newInstance(new DialogConfirmSetting(title, message, requestId, showNoButton));
        fragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "RequestCode: " + requestCode + ", grantResult: ");
        switch (requestCode) {
            // On a grant for code 101 the phone number picker opens; a denial only shows a toast.
            case 101:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showToast("Contact access denied. Cannot select contact information");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Phonenumber: Granted in callback!");
                        selectPhonenumber();
                    }
                }
                break;

            // On a grant for code 107 the email picker opens.
            case 107:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showToast("Contact access denied. Cannot select contact information");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Email: Granted in callback!");
                        selectEmail();
                    }
                }
                break;

            // Results are matched by permission name instead of by position. Both flags start
            // false, so a permission missing from the result counts as denied. The camera is
            // required; denied storage only warns, and detection still starts. If both are denied,
            // the camera message is shown.
            case 108:
                boolean cameraPermissionGranted = false;
                boolean writeExternalStorageGranted = false;

                if (grantResults.length > 0) {
                    if (permissions.length != 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                    cameraPermissionGranted = false;
                                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    Log.e(TAG, "CAMERA: Granted in callback!");
                                    cameraPermissionGranted = true;
                                }
                            }
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                    writeExternalStorageGranted = false;
                                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    Log.e(TAG, "WRITE_EXTERNAL_STORAGE: Granted in callback!");
                                    writeExternalStorageGranted = true;
                                }
                            }
                            Log.e(TAG, "Grant and permissions results: " + permissions[i] + ", " + grantResults[i]);
                        }
                    }

                    Log.e(TAG, "cameraPermissionGranted: " + cameraPermissionGranted + ", writeExternalStorageGranted: " + writeExternalStorageGranted);
                    // Same message for both falls
                    if (cameraPermissionGranted && writeExternalStorageGranted) {
                        startMotionDetector(mEmail, mPhoneNumber, mSensitivityThreshold);
                    } else if (!cameraPermissionGranted && writeExternalStorageGranted) {
                        showToast("Camera access denied. Cannot start motion detection.");
                    } else if (cameraPermissionGranted && !writeExternalStorageGranted) {
                        showToast("SD storage access denied. Cannot store images on phone.");
                        startMotionDetector(mEmail, mPhoneNumber, mSensitivityThreshold);
                    } else {
                        showToast("Camera access denied. Cannot start motion detection.");
                    }
                }
                Log.e(TAG, "Grantresult MVA: " + grantResults.length);
                break;

            // Camera-only request, as issued when saving to external storage is off or when
            // starting from page 0.
            case 103:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showToast("Camera access denied. Cannot start motion detection.");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "CAMERA: Granted in callback!");
                        startMotionDetector(mEmail, mPhoneNumber, mSensitivityThreshold);
                    }
                }
                break;
            // SMS and phone state denials only warn. Any non-empty result moves on to page 2 and
            // stores the phone and email captured when page 1 was left.
            case 105:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.SEND_SMS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                showToast("No messages will be texted because the SMS permission isn't granted!", Toast.LENGTH_LONG);
                            }
                        }
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                showToast("No messages will be texted because the phone permission isn't granted!", Toast.LENGTH_LONG);
                            }
                        }
                    }
                    mViewPager.setCurrentItem(2, true);
                    storePhoneNumber(mPhoneNumber);
                    storeEmail(mEmail);
                }
                break;
        }
    }

    /**
     * Starts only if the email passes validation and the app's md thread is not alive. It also
     * refuses to start inside the 5000 ms window. Example: a start at t=1000 sets the timestamp to
     * 6000, so a call at 3000 is refused and one at 7000 passes. A refused call only logs, with no
     * message to the user.
     */
    private void startMotionDetector(String email, String phoneNumber, int sensitivityThreshold) {
        if (Util.validateEmail(email)) {
            if (app.getMdThread() != null && app.getMdThread().isAlive()) {
                Log.d(TAG, "Not able to start - is sending images");
            } else {
                if (mStartSurveillanceTimestamp < System.currentTimeMillis()) {
                    mStartSurveillanceTimestamp = System.currentTimeMillis() + MIN_TIME_BETWEEN_STARTUP;

                    Log.d(TAG, "start survaillance");
                    // Force full storage of all settings
                    storeData(email, phoneNumber, sensitivityThreshold);
                    Intent startmdactivity = new Intent(this, DetectionMotionActivity.class);
                    startActivity(startmdactivity);
                } else {
                    // Dual startup protection
                    Log.d(TAG, "Dual startup prevented!");
                }
            }
        } else {
            showToast(getString(R.string.detection_setup_toast_emailinvalid));
        }
    }

    private void selectPhonenumber() {
        // Opens the system contact picker. The returned contact is turned into phone numbers or
        // emails in onActivityResult according to the request code.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHONENUMBER);
    }

    private void selectEmail() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_CODE_SELECT_EMAIL);
    }

    @Override
    public void onConfirmClosed(boolean messageConfirmed, int dialogId) {
        Log.d(TAG, "onConfirmClosed, positive: " + messageConfirmed + ", id: " + dialogId);
        switch (dialogId) {
            case 101:
                if (messageConfirmed) {
                    // PermissionManager supplies the permission names behind 101; the same holds
                    // for 105 and 107 below.
                    ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(dialogId), dialogId);
                }
                break;

            case 103:
                Log.d(TAG, "onConfirmClosed - camera!");
                if (messageConfirmed) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 103);
                } else {
                    showToast("The alarm will not work without the camera permission");
                }
                break;
            case 105:
                if (messageConfirmed) {
                    ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(dialogId), dialogId);
                }
                break;
            case 107:
                if (messageConfirmed) {
                    ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(dialogId), dialogId);
                }
                break;
            case 108:
                if (messageConfirmed) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
                }
                break;
            case DIALOG_ID_SHOW_SMS_MIGRATION_DIALOG:
                break;
        }
    }


    @Override
    public void onMotionDetectionSetupReceiversChangeView(boolean directionBack, String phoneNumber, String emailAddress) {
        if (directionBack) {
            if (Util.validateEmail(emailAddress)) {
                storeEmail(emailAddress);
                storePhoneNumber(phoneNumber);
                mPhoneNumber = phoneNumber;
                mEmail = emailAddress;
                // Call to make sure the app has SMS permission
                if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                    PermissionType permissionType = mPermissionManager.checkPermission(this, 105);
                    if (permissionType == PermissionType.GRANTED) {
                        mViewPager.setCurrentItem(2, true);
                    } else if (permissionType == PermissionType.REQUEST_PERMISSION_RATIONALE) {
                        showConfirmDialog(105, "Missing permission", "Please make sure that you allow access to SMS and phone if you wish to text alerts to another phones", false);
                    } else {
                        ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(105), 105);
                    }
                } else {
                    mViewPager.setCurrentItem(2, true);
                }
            } else {
                showToast(getString(R.string.detection_setup_toast_emailinvalid), Toast.LENGTH_SHORT);
            }
        } else {
            mViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onMotionDetectionSetupSelectPhoneNumber() {
        // GRANTED opens the picker at once, REQUEST_PERMISSION_RATIONALE shows an explanation with
        // a No button first, and any other result asks directly.
        PermissionType permissionType = mPermissionManager.checkPermission(this, 101);
        if (permissionType == PermissionType.GRANTED) {
            selectPhonenumber();
        } else if (permissionType == PermissionType.REQUEST_PERMISSION_RATIONALE) {
            showConfirmDialog(101, "Missing permission", "Please make sure that you allow access to contacts", true);
        } else {
            ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(101), 101);
        }
    }

    @Override
    public void onMotionDetectionSetupSelectEmailFromContacts() {
        // Same flow as phone selection but under code 107, which opens the email picker.
        PermissionType permissionType = mPermissionManager.checkPermission(this, 107);
        if (permissionType == PermissionType.GRANTED) {
            selectEmail();
        } else if (permissionType == PermissionType.REQUEST_PERMISSION_RATIONALE) {
            showConfirmDialog(107, "Missing permission", "Please make sure that you allow access to contacts", true);
        } else {
            ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(107), 107);
        }
    }

    @Override
    public void onMotionDetectionSetupThresholdStart(int threshold) {
        mSensitivityThreshold = threshold;
        storeThreshold(mSensitivityThreshold);

        String[] permissions = new String[]{Manifest.permission.CAMERA};
        int requestCode = 103;

        Log.d(TAG, "mStoreOnExternalStorage: " + mStoreOnExternalStorage);

        if (mStoreOnExternalStorage) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestCode = 108;
        }
        switch (mPermissionManager.checkPermission(this, requestCode)) {
            case GRANTED:
                // Start motiondetction
                startMotionDetector(mEmail, mPhoneNumber, mSensitivityThreshold);
                break;
            case REQUEST_PERMISSION_RATIONALE:
                if (mStoreOnExternalStorage)
                    showConfirmDialog(requestCode, "Camera and SD permission", "This app needs access to the camera and SD card, in order to monitor the surroundings.", false);
                else
                    showConfirmDialog(requestCode, "Camera permission", "This app needs access to the camera, in order to monitor the surroundings.", false);
                break;
            case REQUEST_PERMISSION:
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                break;
        }
    }

    @Override
    public void onMotionDetectionSetupThresholdBack() {
        mViewPager.setCurrentItem(1, true);
    }


    @Override
    public void onMotionDetectionStartDetection() {
        // Starting from page 0 reloads every value from storage and checks only the camera (103),
        // whatever the storage setting.
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        int requestCode = 103;

        mSensitivityThreshold = getThreshold();
        mEmail = getEmail();
        mPhoneNumber = getPhoneNumber();

        switch (mPermissionManager.checkPermission(this, requestCode)) {
            case GRANTED:
                // Start motiondetction
                startMotionDetector(mEmail, mPhoneNumber, mSensitivityThreshold);
                break;
            case REQUEST_PERMISSION_RATIONALE:
                showConfirmDialog(requestCode, "Camera permission", "This app needs access to the camera, in order to monitor the surroundings.", false);
                break;
            case REQUEST_PERMISSION:
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                break;
        }
    }

    @Override
    public void onMotionDetectionConfigure() {
        // Jumps to page 1 to edit the receivers.
        mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onMotionDetectionShowHelp() {
        // Shows the help screen loaded with the EULA text and fades between the two screens.
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, R.string.eula_text);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.menuDetectionSetup;
    }

    @Override
    public void onContactSelected(boolean canceled, String contactData, int requestId) {
        Log.d(TAG, "cancelled: " + canceled + ", contactData: " + contactData + ", RequestId: " + requestId);
        MotionDetectorSetupReceiversConfigurator config = mMotionDetectionSetupAdapter.getMotionDetectorReceiversConfigurator();
        if (config != null && !canceled) {
            if (requestId == REQUEST_CODE_SELECT_EMAIL)
                config.setEmail(contactData);
            else if (requestId == REQUEST_CODE_SELECT_PHONENUMBER) {
                if (config != null)
                    config.setPhonenumber(contactData);
            }
        }
    }

    /**
     * Class used to open/close drawer
     */
    private class ShouldShowListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * The drawer handed in from onCreate; this field hides the outer activity's field of the
         * same name.
         */
        private final DrawerLayout mDrawerLayout;

        private ShouldShowListener(DrawerLayout drawerLayout) {
            mDrawerLayout = drawerLayout;
        }

        /**
         * Removes itself on the first pre-draw so only one open is scheduled, then returns true so
         * that frame still draws.
         */
        @Override
        public boolean onPreDraw() {
            if (mDrawerLayout != null) {
                ViewTreeObserver observer = mDrawerLayout.getViewTreeObserver();
                if (observer != null) {
                    observer.removeOnPreDrawListener(this);
                }
            }
            mDrawerOpenHandler.postDelayed(mDrawerOpenRunnable, 1000);
            return true;
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    public void onImageTransfered() {
        Log.d(TAG, "Image transfered, unlock all buttons");

        mImageTransferMessage.setVisibility(View.GONE);
    }
}
