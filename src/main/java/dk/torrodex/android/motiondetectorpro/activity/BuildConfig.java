package dk.torrodex.android.motiondetectorpro.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dk.torrodex.android.motiondetectorpro.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavourMotionDetectorPro";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "2.3.4";
}
