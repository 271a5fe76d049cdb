/*
 * Shows one of two image lists in content_frame, a cloud fragment or a device fragment, and the
 * two buttons swap between them. The shown view is marked by its disabled button and the darker
 * primary_dark colour on its container. The cloud list is shown at start. Before the device list
 * can be shown, the PermissionManager check with code 111 must pass. If it fails, the screen
 * either asks the system directly or first shows a confirm dialog whose answer comes back in
 * onConfirmClosed. A grant then reaches onRequestPermissionsResult, which calls showDeviceFragment
 * again.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.splunk.mint.Mint;

import dk.torrodex.android.motiondetectorpro.fragment.DialogConfirmFragment;
import dk.torrodex.android.motiondetectorpro.fragment.SurveillanceImagesCloudFragment;
import dk.torrodex.android.motiondetectorpro.fragment.SurveillanceImagesDeviceFragment;
import dk.torrodex.android.motiondetectorpro.model.DialogConfirmSetting;
import dk.torrodex.android.motiondetectorpro.model.PermissionType;
import dk.torrodex.android.motiondetectorpro.service.PermissionManager;

/**
 * Activity responsible for holding the different latest image fragments. (Images captured locally, on phone and cloud)
 *
 */
public class SurveillanceImagesActivity extends BaseActivity implements DialogConfirmFragment.OnConfirmDialogListener {

    private static final String TAG = SurveillanceImagesActivity.class.getSimpleName();
    private Toolbar mToolBar;
    private PermissionManager mPermissionManager;
    private Button mCloudButton;
    private LinearLayout mCloudButtonContainer;
    private Button mDeviceButton;
    private LinearLayout mDeviceButtonContainer;
    private SurveillanceImagesCloudFragment mSurveillanceImagesFragment;
    private SurveillanceImagesDeviceFragment mSurveillanceImagesDeviceFragment;

    private static final String TAG_DIALOG_CONFIRM_FRAGMENT = "TAG_DIALOG_CONFIRM_FRAGMENT";

    public static final int REQUEST_CODE_DELETE_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a Splunk Mint session keyed by the splunk_id string resource before any layout
        // work.
        Mint.initAndStartSession(this, getString(R.string.splunk_id));
        setContentView(R.layout.activity_surveillance_images);
        //Setup toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Surveillance images");
        //Setup navigation
        onCreateNavigationAndToolbar(true);
        // Created before the button listeners are set, because the device button's path reads it.
        mPermissionManager = new PermissionManager();
        //GUI
        mCloudButton = (Button) findViewById(R.id.cloudImages);
        mDeviceButton = (Button) findViewById(R.id.deviceImages);
        mCloudButtonContainer = (LinearLayout) findViewById(R.id.cloudButtonContainer);
        mDeviceButtonContainer = (LinearLayout) findViewById(R.id.deviceButtonContainer);
        mCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloudFragment();
            }
        });
        mDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceFragment();
                Log.e(TAG, "Show device Fragment");
            }
        });
        // Showing the cloud list here also sets the starting enabled state and colours of both
        // buttons.
        showCloudFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_surveillance_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Opens StorageSettingsActivity and returns true to consume the event; any other item
            // goes to the base class.
            case R.id.action_change_storage_settings:
                Intent i = new Intent(this, StorageSettingsActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each call builds a new fragment and replaces whatever content_frame holds. Disabling the
     * cloud button stops the same view being reloaded, and enabling the device button allows
     * switching back.
     */
    private void showCloudFragment(){
        mSurveillanceImagesFragment = SurveillanceImagesCloudFragment.newInstance();
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.content_frame, mSurveillanceImagesFragment);
        mFragmentTransaction.commit();
        mDeviceButton.setEnabled(true);
        mCloudButton.setEnabled(false);
        mCloudButtonContainer.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        mDeviceButtonContainer.setBackgroundColor(getResources().getColor(R.color.primary));
    }

    private void showDeviceFragment(){
        // The fragment is swapped only when this check passes; otherwise the request flow runs and
        // can return here once permission is granted.
        if(!mPermissionManager.checkSinglePermission(this, 111)){
            //They will be asked
            requestExternalStoragePermission();
        }else{
            mSurveillanceImagesDeviceFragment = SurveillanceImagesDeviceFragment.newInstance();
            FragmentManager mFragmentManager = getFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content_frame, mSurveillanceImagesDeviceFragment);
            mFragmentTransaction.commit();
            mDeviceButton.setEnabled(false);
            mCloudButton.setEnabled(true);
            mCloudButtonContainer.setBackgroundColor(getResources().getColor(R.color.primary));
            mDeviceButtonContainer.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        }
    }

    /**
     * The requestID travels inside DialogConfirmSetting and comes back as requestCode in
     * onConfirmClosed, so it must match the value tested there.
     */
    private void showConfirmDialog(int requestID, String title, String message, boolean isCancelable) {
        DialogConfirmFragment mDialogConfirmFragment = DialogConfirmFragment.newInstance(new DialogConfirmSetting(title, message, requestID, isCancelable));
        mDialogConfirmFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
    }

    /**
     * Handles three outcomes of checkPermission. GRANTED shows the device list at once.
     * REQUEST_PERMISSION asks the system with code 111. REQUEST_PERMISSION_RATIONALE first shows a
     * cancelable explanation dialog. Any other value leaves the screen unchanged.
     */
    private void requestExternalStoragePermission(){
        PermissionType type = mPermissionManager.checkPermission(this, 111);
        if(type == PermissionType.GRANTED){
            showDeviceFragment();
        }else if(type == PermissionType.REQUEST_PERMISSION){
            String[] permissions = mPermissionManager.getManifestPermission(111);
            // The same 111 code must be used here so that the answer is routed to the case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 111);
        }else if(type == PermissionType.REQUEST_PERMISSION_RATIONALE){
            String title = "Missing permission";
            String msg = "Please make sure that you allow access to the SD card if you wish to save images on the device";
            showConfirmDialog(111, title, msg, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "RequestCode: "+requestCode+", grantResult: ");
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Only the first result is examined. A denial leaves the cloud list in place
                    // and shows a toast.
                    if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                        showToast("Storage permission denied. Cannot show images.");
                    }else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Log.e(TAG, "Write external storage: Granted in callback!");
                        // Re-enters showDeviceFragment, whose check now passes, so the fragment is
                        // swapped in.
                        showDeviceFragment();
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from StorageSettingsActivity, so the base class
        // can resync the navigation and toolbar.
        syncNavigationAndToolbar();
    }

    @Override
    public void onConfirmClosed(boolean success, int requestCode) {
        // A code of 111 means the answer comes from the dialog opened in
        // requestExternalStoragePermission. Confirming sends the system request, and the result
        // later arrives in onRequestPermissionsResult. Declining only shows a toast.
        if(requestCode == 111){
            if(success){
                String permissions[] = mPermissionManager.getManifestPermission(111);
                ActivityCompat.requestPermissions(this, permissions, 111);
            }else{
                showToast("Storage permission denied. Cannot save images on SD card.");
            }
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.menuSurveillanceImages;
    }

    @Override
    protected String getToolbarTitle() {
        return "Surveillance images";
    }

}
