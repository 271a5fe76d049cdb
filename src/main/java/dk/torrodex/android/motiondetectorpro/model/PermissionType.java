/*
 * Names three outcomes of a permission check: granted, rationale needed, or request needed.
 */
package dk.torrodex.android.motiondetectorpro.model;

public enum  PermissionType {
    GRANTED,
    REQUEST_PERMISSION_RATIONALE,
    REQUEST_PERMISSION
}
