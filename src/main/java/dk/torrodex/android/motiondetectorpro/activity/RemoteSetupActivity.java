/*
 * Hosts the remote startup settings screen and takes the user through granting SMS permission and
 * then camera permission. onCreate attaches the setup fragment and starts the chain. The SMS check
 * runs first, and the camera check follows only once SMS is granted, either straight away or in
 * onRequestPermissionsResult. When the system says a rationale is due, a confirm dialog is shown
 * first, and onConfirmClosed then either requests the same code again or closes the activity. A
 * denial at either step shows a toast and finishes the activity.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.splunk.mint.Mint;

import dk.torrodex.android.motiondetectorpro.fragment.DialogConfirmFragment;
import dk.torrodex.android.motiondetectorpro.fragment.RemoteSetupFragment;
import dk.torrodex.android.motiondetectorpro.model.DialogConfirmSetting;
import dk.torrodex.android.motiondetectorpro.model.PermissionType;
import dk.torrodex.android.motiondetectorpro.service.PermissionManager;

public class RemoteSetupActivity extends BaseActivity implements DialogConfirmFragment.OnConfirmDialogListener {
    private static final String TAG = RemoteSetupActivity.class.getSimpleName();

    private static final String TAG_DIALOG_CONFIRM_FRAGMENT = "TAG_DIALOG_CONFIRM_FRAGMENT";

    private RemoteSetupFragment mRemoteSetupFragment;
    private PermissionManager mPermissionManager;
    private Toolbar mToolBar;

    /**
     * Permissions are requested only after the fragment replacement is committed, so the setup
     * fragment is already in place behind any system prompt or rationale dialog.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(RemoteSetupActivity.this, getString(R.string.splunk_id));
        setContentView(R.layout.activity_remotesetup);
        onCreateNavigationAndToolbar(true);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Remote startup");
        onCreateNavigationAndToolbar(true);

        mPermissionManager = new PermissionManager();
        mRemoteSetupFragment = RemoteSetupFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, mRemoteSetupFragment);
        fragmentTransaction.commit();
        requestPermissions();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        syncNavigationAndToolbar();
    }

    /**
     * Returns true only when SMS permission is already granted. Otherwise it starts either the
     * rationale dialog or the system request with code 109 and returns false, leaving the next
     * step to onConfirmClosed or onRequestPermissionsResult.
     */
    private boolean requestSmsPermission() {
        PermissionType result = mPermissionManager.checkPermission(this, 109);
        if (result == PermissionType.GRANTED) {
            return true;
        }

        if (result == PermissionType.REQUEST_PERMISSION_RATIONALE) {
            showConfirmDialog(109, "Missing permission", "Please make sure that you allow access to messages if remote startup should be enabled", true);
        } else {
            ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(109), 109);
        }
        return false;
    }

    /**
     * Follows the same pattern as the SMS check, using request code 110. Its return value is
     * ignored by every caller in this class, since nothing follows the camera step.
     */
    private boolean requestCameraPermission() {
        PermissionType result = mPermissionManager.checkPermission(this, 110);
        if (result == PermissionType.GRANTED) {
            return true;
        }

        if (result == PermissionType.REQUEST_PERMISSION_RATIONALE) {
            showConfirmDialog(110, "Missing permission", "Please make sure that you allow access to the camera if remote startup should be enabled", true);
        } else {
            ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(110), 110);
        }

        return false;
    }

    /**
     * The camera is checked here only when SMS was already granted. Otherwise the code 109 branch
     * of onRequestPermissionsResult runs the camera check once SMS is granted.
     */
    private void requestPermissions() {
        if (requestSmsPermission()) {
            requestCameraPermission();
        }
    }

    /**
     * requestId is carried inside DialogConfirmSetting and comes back through onConfirmClosed,
     * which is how the dialog's answer is routed to the right permission.
     */
    private void showConfirmDialog(final int requestId, final String header, final String message, final boolean showCancel) {
        DialogConfirmFragment dialogFragment = DialogConfirmFragment.newInstance(new DialogConfirmSetting(header, message, requestId, showCancel));
        dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResult) {
        Log.e(TAG, "RequestCode: " + requestCode + ", grantResult: ");
        // Only grantResult[0] decides the outcome. An empty array, which Android returns when the
        // request is interrupted, leaves the activity open and takes no further action.
        switch (requestCode) {
            case 110:
                if (grantResult.length > 0) {
                    if (grantResult[0] == PackageManager.PERMISSION_DENIED) {
                        showToast("Camera access denied. Cannot enable remote startup.");
                        finish();
                    } else if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "CAMERA: Granted in callback!");
                    }
                }
            break;
            case 109:
                if (grantResult.length > 0) {
                    if (grantResult[0] == PackageManager.PERMISSION_DENIED) {
                        showToast("SMS access denied. Cannot enable remote detection.");
                        finish();
                    } else if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "SMS: Granted in callback!");
                        // Granting SMS continues the chain to the camera step, covering the case
                        // where requestPermissions stopped because SMS was not yet granted.
                        requestCameraPermission();

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirmClosed(final boolean confirm, final int requestId) {
        Log.e(TAG, "onConfirmClosed: " + confirm + ", id: " + requestId);
        if (requestId == 109) {
            if (confirm) {
                ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(109), 109);
            } else {
                finish();
            }
        } else if (requestId == 110) {
            if (confirm) {
                ActivityCompat.requestPermissions(this, mPermissionManager.getManifestPermission(110), 110);
            } else {
                finish();
            }
        }
    }


    /**
     * Tells the base activity which navigation drawer entry to mark for this screen.
     */
    @Override
    protected int getSelfNavDrawerItem()
    {
        return R.id.menuSurveillanceImages;
    }

    @Override
    protected String getToolbarTitle() { return "Remote startup"; }
}
