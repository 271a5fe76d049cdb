/*
 * A concrete detection screen that adds nothing to AbstractDetectionMotionActivity.
 */
package dk.torrodex.android.motiondetectorpro.activity;

public class DetectionMotionActivity extends AbstractDetectionMotionActivity
{

}
