package dk.torrodex.android.motiondetectorpro.service;

/**
 * Lets the setup screen fill in the threshold page.
 */
public interface MotionDetectorSetupThresholdConfigurator {
    /**
     * Fills the threshold page's threshold value.
     */
    void setThresHold(int threshold);
}
