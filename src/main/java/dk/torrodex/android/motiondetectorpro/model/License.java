/*
 * Two-state result of a license check: valid or invalid.
 */
package dk.torrodex.android.motiondetectorpro.model;

public enum License {
	VALID,
	INVALID
}
