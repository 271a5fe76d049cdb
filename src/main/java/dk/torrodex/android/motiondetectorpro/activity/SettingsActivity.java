/*
 * Hosts a SettingsFragment under a toolbar and runs the storage-permission flow for the
 * "motiondetector_storesd" preference. When the screen is created, and whenever the fragment
 * reports that preference switched on, requestExternalStoragePermission asks PermissionManager for
 * the state under request code 111. It then either asks the system directly or first shows a
 * confirm dialog, whose onConfirmClosed continues into the same system request. The system's
 * answer arrives in onRequestPermissionsResult, which only reacts visibly to a denial, and the one
 * code 111 links every step, so it must stay identical everywhere.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.splunk.mint.Mint;

import dk.torrodex.android.motiondetectorpro.dataaccess.PreferenceHandler;
import dk.torrodex.android.motiondetectorpro.fragment.DialogConfirmFragment;
import dk.torrodex.android.motiondetectorpro.fragment.SettingsFragment;
import dk.torrodex.android.motiondetectorpro.model.DialogConfirmSetting;
import dk.torrodex.android.motiondetectorpro.model.PermissionType;
import dk.torrodex.android.motiondetectorpro.service.PermissionManager;

public class SettingsActivity extends BaseActivity implements SettingsFragment.OnSettingsFragmentInterface, DialogConfirmFragment.OnConfirmDialogListener {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Assigned once in onCreate and not read again here.
	 */
	private SettingsFragment mSettingsFragment;
	private PermissionManager mPermissionManager;
    private PreferenceHandler mPreferenceHandler;

    /**
     * Tag under which the confirm dialog is added to the support fragment manager.
     */
    private static final String TAG_DIALOG_CONFIRM_FRAGMENT = "TAG_DIALOG_CONFIRM_FRAGMENT";

    //GUI
    private Toolbar mToolBar;

    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Starts a Mint session keyed by the splunk_id string resource before any other setup.
		Mint.initAndStartSession(this, getString(R.string.splunk_id));

        mPreferenceHandler = new PreferenceHandler(this);
        mPermissionManager = new PermissionManager();

		// The layout must be set before findViewById, or the toolbar lookup returns null.
		setContentView(R.layout.activity_settings);
        //Setup toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Settings");
        //Setup navigation
        onCreateNavigationAndToolbar(true);
		mSettingsFragment = new SettingsFragment();
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// replace puts the fragment into content_frame, dropping whatever fragment that container
		// held.
		mFragmentTransaction.replace(R.id.content_frame, mSettingsFragment);
		mFragmentTransaction.commit();
        // If SD storage is already on when the screen opens, the permission is checked at once, so
        // a user who turned it on earlier and later lost the permission is asked again.
        boolean saveImagesOnSD = mPreferenceHandler.getData("motiondetector_storesd", false, true);

        if(saveImagesOnSD){
            requestExternalStoragePermission();
        }
	}

    /**
     * GRANTED does nothing, REQUEST_PERMISSION goes straight to the system dialog,
     * REQUEST_PERMISSION_RATIONALE first shows a cancelable explanation, and any other value does
     * nothing.
     */
    private void requestExternalStoragePermission(){
        PermissionType type = mPermissionManager.checkPermission(this, 111);
        if(type != PermissionType.GRANTED){
            if(type == PermissionType.REQUEST_PERMISSION){
                String[] permissions = mPermissionManager.getManifestPermission(111);
                ActivityCompat.requestPermissions(this, permissions, 111);
            }else if(type == PermissionType.REQUEST_PERMISSION_RATIONALE){
                String title = "Missing permission";
                String msg = "Please make sure that you allow access to the SD card if you wish to save images on the device";
                showConfirmDialog(111, title, msg, true);
            }
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume(){
		super.onResume();
		// Syncs the navigation and toolbar on every resume, not only on create.
		syncNavigationAndToolbar();
  }

    private void showConfirmDialog(int requestID, String title, String message, boolean isCancelable) {
        // The request id travels inside the dialog settings so onConfirmClosed can tell which
        // request the dialog belonged to.
        DialogConfirmFragment mDialogConfirmFragment = DialogConfirmFragment.newInstance(new DialogConfirmSetting(title, message, requestID, isCancelable));
        // Uses the support fragment manager, while the settings fragment goes through the platform
        // getFragmentManager.
        mDialogConfirmFragment.show(getSupportFragmentManager(), TAG_DIALOG_CONFIRM_FRAGMENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "RequestCode: "+requestCode+", grantResult: ");
        // Request codes other than 111 are ignored.
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                        showToast("Storage permission denied. Cannot save images on SD card.");
                    }else if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Log.e(TAG, "Write external storage: Granted in callback!");
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onSettingsFragmentSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is compared ignoring case; switching the preference off does nothing here.
        if(key.equalsIgnoreCase("motiondetector_storesd")){
            Log.e(TAG, "OnSD: "+sharedPreferences.getBoolean("motiondetector_storesd", false));
            boolean saveImagesOnSD = sharedPreferences.getBoolean("motiondetector_storesd", false);
            if(saveImagesOnSD){
                requestExternalStoragePermission();
            }
        }
    }

    @Override
    public void onConfirmClosed(boolean success, int requestCode) {
        // Dialogs closed under any other request code are ignored.
        if(requestCode == 111){
            if(success){
                String permissions[] = mPermissionManager.getManifestPermission(111);
                // Confirming the explanation moves on to the same system request as
                // requestExternalStoragePermission, under code 111.
                ActivityCompat.requestPermissions(this, permissions, 111);
            }else{
                // Dismissing the explanation shows the same toast as a denial from the system.
                showToast("Storage permission denied. Cannot save images on SD card.");
            }
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Reports R.id.menuSettings to BaseActivity as this screen's drawer item.
        return R.id.menuSettings;
    }

    @Override
    protected String getToolbarTitle() {
        return "Settings";
    }
}
