/*
 * Checks PermissionManager's answers for code 108, which is satisfied here once both camera and
 * write-storage are granted. It answers REQUEST_PERMISSION while either is missing,
 * REQUEST_PERMISSION_RATIONALE when the missing one should show a rationale, and GRANTED once both
 * are held. checkSinglePermission gives the matching boolean, and code 103 is already true with
 * only the camera granted.
 */
package dk.torrodex.android.motiondetectorpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.torrodex.android.motiondetectorpro.model.PermissionType;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void aCodeIsGrantedOnlyWhenAllItsPermissionsAre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager manager = new PermissionManager();

        assertEquals(PermissionType.REQUEST_PERMISSION, manager.checkPermission(activity, 108));
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PermissionType.REQUEST_PERMISSION, manager.checkPermission(activity, 108));
        assertFalse(manager.checkSinglePermission(activity, 108));
        assertTrue(manager.checkSinglePermission(activity, 103));

        // The rationale flag only matters while the permission is still missing: here it changes
        // the answer, but after the grant below GRANTED wins despite the flag.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals(PermissionType.REQUEST_PERMISSION_RATIONALE, manager.checkPermission(activity, 108));

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(PermissionType.GRANTED, manager.checkPermission(activity, 108));
        assertTrue(manager.checkSinglePermission(activity, 108));
    }
}
