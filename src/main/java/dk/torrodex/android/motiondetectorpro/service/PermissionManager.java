/*
 * Maps each request code to the permissions it covers and checks them through the support library.
 * checkPermission yields a PermissionType that tells whether to ask and how, while
 * checkSinglePermission gives only a yes or no. Both go through getManifestPermission, so an
 * unknown code has no permissions and counts as granted.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dk.torrodex.android.motiondetectorpro.model.PermissionType;

/**
 * Maps the app's permission request codes to the permissions they ask for, and tells their state.
 */
public class PermissionManager {

    /**
     * Codes that share a case ask for the same permissions; for example, 101 and 107 both give
     * READ_CONTACTS. Any other code gets an empty array.
     */
    public String[] getManifestPermission(int requestCode) {
        switch (requestCode) {
            case 101:
            case 107:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case 103:
            case 110:
                return new String[]{Manifest.permission.CAMERA};
            case 105:
                return new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};
            case 108:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 109:
                return new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS};
            case 111:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 112:
                return new String[]{Manifest.permission.SEND_SMS};
            default:
                return new String[0];
        }
    }

    /**
     * GRANTED when every permission of the code is granted; else REQUEST_PERMISSION_RATIONALE when the user
     * should be told why first, else REQUEST_PERMISSION.
     */
    public PermissionType checkPermission(Activity activity, int requestCode) {
        PermissionType result = PermissionType.GRANTED;
        // A denied permission that needs a rationale returns at once, before any later ones are
        // checked. Otherwise each denied one only sets REQUEST_PERMISSION. For example, code 108
        // with CAMERA granted and storage denied without a rationale gives REQUEST_PERMISSION.
        for (String permission : getManifestPermission(requestCode)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return PermissionType.REQUEST_PERMISSION_RATIONALE;
                }
                result = PermissionType.REQUEST_PERMISSION;
            }
        }
        return result;
    }

    /**
     * Needs only a Context, since it asks nothing about rationale. It is true when every
     * permission of the code is granted, and also for an unknown code.
     */
    public boolean checkSinglePermission(Context context, int requestCode) {
        for (String permission : getManifestPermission(requestCode)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
