/*
 * Runs the surveillance screen: it opens a camera, gives it the smallest preview size, starts a
 * MotionDetectionThread on its own Thread and feeds it preview frames. A frame is handed over only
 * while the thread's compare flag is false. The thread answers through mDetectionHandler with
 * Bundles that carry a command, an image status or a preview request. The handler turns these into
 * the shown value, the marked picture, toasts or a restarted preview. Arming either waits
 * COUNTDOWN ms (a countdown task for the headline plus a delayed mArm) or, with EXTRA_ARM_ALARM,
 * happens after the first calculation. onDestroy undoes onCreate: arming is cancelled, the thread
 * stopped, then the camera detached and released.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.service.SmsReceiver;
import dk.torrodex.android.motiondetectorpro.servicethread.AlarmCountDownAsync;
import dk.torrodex.android.motiondetectorpro.servicethread.MotionDetectionThread;

import java.io.IOException;

/**
 * The surveillance screen: camera preview, countdown, then motion detection on the preview frames.
 */
public abstract class AbstractDetectionMotionActivity extends BaseActivity {

    private static final String TAG = AbstractDetectionMotionActivity.class.getSimpleName();
    /**
     * Boolean Intent extra; when true, onCreate skips the countdown and the thread is armed after
     * its first calculation.
     */
    public static final String EXTRA_ARM_ALARM = "dk.torrodex.android.motiondetectorpro.armalarm";
    /**
     * Also given to the thread as its delay and used as the delay of the posted mArm, so both arm
     * after the same time.
     */
    public static final int COUNTDOWN = 10000;      // ms before the surveillance is armed
    /**
     * Side of a compared square in pixels; with a 320 x 240 preview this gives (319 / 5) * (239 /
     * 5) = 63 * 47 squares.
     */
    private static final int SQUARE_SIZE = 5;
    private static final int TRIGGER_DELAY = 1;

    /**
     * Opened in onCreate and owned by this activity until it is released in onDestroy.
     */
    protected Camera mCamera;
    /**
     * Shared with the preview callback and the handler, which talk to it through its compare flag,
     * test mode and getters.
     */
    protected MotionDetectionThread mMotionDetectionThread;
    /**
     * Stays null when the screen is armed at once; the handler uses that null to tell the two
     * arming modes apart.
     */
    private AlarmCountDownAsync mCountDown;
    private TextView mHeadline;
    private TextView mDetectionValue;
    private ImageView mMovementImage;

    /**
     * Leaves test mode so the thread's reports count as alarms; it runs either from the delayed
     * post or from the handler.
     */
    private final Runnable mArm = new Runnable() {
        @Override
        public void run() {
            mMotionDetectionThread.setTestMode(false);
            mHeadline.setText(R.string.detection_motion_active);
        }
    };

    /**
     * Finishes the screen when SmsReceiver.INTENT_CLOSE is broadcast; it is registered at the end
     * of onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A frame that arrives while the thread is still comparing is dropped. The data is
            // stored before the flag is raised, so the flag never stands for an unset frame.
            if (!mMotionDetectionThread.isCompare()) {
                mMotionDetectionThread.setRawPreviewData(data);
                mMotionDetectionThread.setCompare(true);
            }
        }
    };

    /**
     * Built without a looper argument in onCreate, so it runs on the main thread. Each message is
     * checked for a command, then an image status, then a preview request, in that order.
     */
    private final Handler mDetectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;     // the thread may still report while it stops
            }
            Bundle data = msg.getData();
            if (data.containsKey(MotionDetectionThread.KEY_COMMAND)) {
                int command = data.getInt(MotionDetectionThread.KEY_COMMAND);
                // Only an exceeded threshold sets the marked picture; both commands update the
                // shown value.
                if (command == MotionDetectionThread.COMMAND_THRESHOLD_EXCEDED) {
                    mMovementImage.setImageBitmap(mMotionDetectionThread.getMovementIndicatedImage());
                    showDetectionValue(data);
                } else if (command == MotionDetectionThread.COMMAND_MOTIONCALCULATION_DONE) {
                    showDetectionValue(data);
                    if (mCountDown == null && mMotionDetectionThread.isTestMode()) {
                        mArm.run();     // armed by SMS: the first frame only filled the thread's previous frame
                    }
                }
            } else if (data.containsKey(MotionDetectionThread.KEY_IMAGESTATUS)) {
                int status = data.getInt(MotionDetectionThread.KEY_IMAGESTATUS);
                if (status == MotionDetectionThread.COMMAND_NONETWORKCONNECTION) {
                    showToast(getString(R.string.detection_motion_nonetwork));
                } else if (status == MotionDetectionThread.COMMAND_SERVERERROR) {
                    showToast(getString(R.string.detection_motion_servererror));
                }
            } else if (data.containsKey(MotionDetectionThread.KEY_CAMERAPREVIEW)) {
                mCamera.startPreview();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_motion);

        mHeadline = (TextView) findViewById(R.id.detectionHeadline);
        mDetectionValue = (TextView) findViewById(R.id.detectionValue);
        mMovementImage = (ImageView) findViewById(R.id.detectionMovementImage);
        findViewById(R.id.detectionStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opened only to read two settings and closed right after the thread is built.
        DbHandler dbHandler = new DbHandler(this);
        // Setting 14 set to true selects a front-facing camera.
        boolean frontFace = dbHandler.getData(14, false);
        mCamera = Camera.open(findCamera(frontFace));
        Camera.Parameters parameters = mCamera.getParameters();
        // The same size is passed to the thread, so it knows the frame dimensions.
        Camera.Size size = smallestPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        mCamera.setParameters(parameters);

        boolean armAtOnce = getIntent().getBooleanExtra(EXTRA_ARM_ALARM, false);
        // refresh rate 0: the thread's own 100 ms pause paces the comparisons
        mMotionDetectionThread = new MotionDetectionThread(mDetectionHandler, getApplicationContext(), 0,
                dbHandler.getData(3, 50), SQUARE_SIZE, size, armAtOnce ? 0 : COUNTDOWN, false, TRIGGER_DELAY, 0,
                frontFace);
        dbHandler.close();
        Thread thread = new Thread(mMotionDetectionThread);
        // Registered with the application before it starts, so others can get this thread through
        // getMdThread and wait for it to end.
        app.setMdThread(thread);
        thread.start();

        if (!armAtOnce) {
            mCountDown = new AlarmCountDownAsync(mHeadline, this, COUNTDOWN);
            mCountDown.execute();
            // Posted on mDetectionHandler so that onDestroy can withdraw it with removeCallbacks.
            mDetectionHandler.postDelayed(mArm, COUNTDOWN);
        }

        ((SurfaceView) findViewById(R.id.detectionPreview)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // A failed display is only logged, and the preview is still started.
                    mCamera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    Log.e(TAG, "Could not show the preview", e);
                }
                // The callback is set before startPreview, so the first frame already reaches the
                // thread.
                mCamera.setPreviewCallback(mPreviewCallback);
                mCamera.startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mCamera.stopPreview();
            }
        });

        registerReceiver(mCloseReceiver, new IntentFilter(SmsReceiver.INTENT_CLOSE));
    }

    @Override
    public void onDestroy() {
        // Withdrawn first, so a pending arming cannot touch the thread after it has been stopped.
        mDetectionHandler.removeCallbacks(mArm);
        if (mCountDown != null) {
            mCountDown.cancel(true);
        }
        // The thread stops before the camera goes away. The preview callback is cleared before
        // release, so no frame is handed over afterwards.
        mMotionDetectionThread.stopThread();
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }

    /**
     * Formats KEY_DETECTIONVALUE from the report into the value text; both commands use it.
     */
    private void showDetectionValue(Bundle data) {
        mDetectionValue.setText(getString(R.string.detection_motion_value,
                data.getInt(MotionDetectionThread.KEY_DETECTIONVALUE)));
    }

    /** The first camera facing the wanted way, else camera 0 (the back camera). */
    private int findCamera(boolean frontFace) {
        int facing = frontFace ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first index that matches. For example, with camera 0 facing back, camera 1
        // facing front and frontFace true, the result is 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** The smallest preview size keeps the comparison of the frames cheap. */
    private Camera.Size smallestPreviewSize(Camera.Parameters parameters) {
        Camera.Size smallest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Compares by area, and on a tie the earlier size stays. For example, 320 x 240
            // (76800) wins over 640 x 480 (307200).
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return smallest;
    }
}
