/*
 * Drives the detection screen under Robolectric with a real detection thread. Frames of a single
 * grey level are pushed through ShadowCamera's preview callback, and each test waits for the value
 * the thread reports on screen. A local HttpServer on port 8765 answers the uploads and records
 * each form, so the upload, the texted link, the JPEG stored on external storage and the
 * server-error toast can be checked. Each test builds its activity through start. tearDown
 * destroys it and waits for the thread to end, so the next test begins without it.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import dk.torrodex.android.motiondetectorpro.MotionDetectorProApplication;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.service.DataTransferHandler;
import dk.torrodex.android.motiondetectorpro.service.SmsReceiver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class DetectionMotionActivityTest {
    private static final int WIDTH = 320;   // the smallest of ShadowCamera's preview sizes
    private static final int HEIGHT = 240;
    /**
     * This is getNumberOfSquares for 320 x 240 with squares of 5: 319 / 5 = 63 columns and 239 / 5
     * = 47 rows. A frame that changes everywhere reports this count.
     */
    private static final int SQUARES = 63 * 47;

    private Application mApp;
    private DbHandler mDb;
    private ActivityController<DetectionMotionActivity> mController;
    private HttpServer mServer;
    /**
     * The HTTP status the upload handler answers with. A test sets it before startServer, for
     * example to 500 for the server-error case.
     */
    private int mStatus = 200;
    /**
     * Written from the server's handler thread while the test thread reads it, hence a concurrent
     * list.
     */
    private final List<Map<String, String>> mUploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mDb = new DbHandler(mApp);
        // commit writes the preference synchronously, so it is in place before any activity of the
        // test reads it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("motiondetector_timebetweentriggers", "0").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // Runs onDestroy, which stops the detection thread. Waiting until it is dead keeps it
            // from reporting into the next test.
            mController.pause().stop().destroy();
            final Thread thread = ((MotionDetectorProApplication) mApp).getMdThread();
            waitFor(() -> !thread.isAlive());
        }
        if (mServer != null) {
            mServer.stop(0);
        }
        // ShadowCamera keeps its camera list statically, so the two cameras added by the stop test
        // are removed here.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void motionAfterTheCountdownIsUploadedStoredAndTexted() throws Exception {
        // The permissions and the mounted storage let the app text and store the picture, which
        // the end of the test checks.
        shadowOf(mApp).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("motiondetector_storesd", true).commit();
        // Record 1 holds the number that gets texted and record 2 the address sent in the upload
        // form, as the assertions below show.
        mDb.addData(1, "+4511223344");
        mDb.addData(2, "me@example.com");
        startServer();
        ShadowPausedAsyncTask.overrideExecutor(task -> { });    // the countdown text runs on the wall clock; the looper arms
        DetectionMotionActivity activity = start(new Intent(mApp, DetectionMotionActivity.class));
        TextView headline = (TextView) activity.findViewById(R.id.detectionHeadline);
        ImageView picture = (ImageView) activity.findViewById(R.id.detectionMovementImage);

        // during the countdown the frames are compared (here with the empty start) but nothing is reported
        assertEquals(value(SQUARES), compare(activity, 60));
        // Still in test mode, because mArm is only due after COUNTDOWN ms of looper time.
        assertTrue(activity.mMotionDetectionThread.isTestMode());
        // Advancing the paused main looper by COUNTDOWN ms runs the delayed mArm. That leaves test
        // mode and sets the active headline.
        ShadowLooper.idleMainLooper(AbstractDetectionMotionActivity.COUNTDOWN, TimeUnit.MILLISECONDS);
        activity.mMotionDetectionThread.setDelayTimestamp(0);   // its countdown runs on the wall clock
        assertFalse(activity.mMotionDetectionThread.isTestMode());
        assertEquals(activity.getString(R.string.detection_motion_active), headline.getText().toString());

        // The same grey level as the last frame: no square changed, so 0 is shown and no picture
        // is set.
        assertEquals(value(0), compare(activity, 60));
        assertNull(picture.getDrawable());

        // From 60 to 200 every square changes, so the threshold command fires and the marked
        // picture appears.
        assertEquals(value(SQUARES), compare(activity, 200));
        assertNotNull(picture.getDrawable());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The message is sent off the test thread, so the test polls for it.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        // Fires the message's sent PendingIntent, as the radio would once the text has gone out.
        sms.getLastSentTextMessageParams().getSentIntent().send();

        // There is exactly one upload, carrying the email, the stored unique key and both images
        // as base64 JPEG.
        assertEquals(1, mUploads.size());
        Map<String, String> form = mUploads.get(0);
        assertEquals("me@example.com", form.get("email"));
        assertEquals(mDb.getUniqueKey(), form.get("uniquekey"));
        assertTrue(form.get("image").startsWith("/9j/"));        // base64 of a JPEG
        assertTrue(form.get("imagemarked").startsWith("/9j/"));
        assertEquals("+4511223344", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The texted link is the url the server returned in its JSON answer.
        assertEquals("Motion detected: http://localhost:8765/image?id=1", sms.getLastSentTextMessageParams().getText());
        // Exactly one JPEG lands in the MotionDetectorPro folder of external storage.
        File[] stored = new File(Environment.getExternalStorageDirectory(), "MotionDetectorPro").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().endsWith(".jpg"));
    }

    @Test
    public void armedBySmsTheFirstFrameOnlyStartsTheWatchAndAnErrorAnswerIsAServerError() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("motiondetector_storesd", true).commit();
        mDb.addData(1, "+4511223344");
        // The server answers 500. The upload still arrives, and the test expects the server-error
        // toast at its end.
        mStatus = 500;
        startServer();
        // The key matches EXTRA_ARM_ALARM, so onCreate skips the countdown.
        Intent intent = new Intent(mApp, DetectionMotionActivity.class)
                .putExtra("dk.torrodex.android.motiondetectorpro.armalarm", true);
        DetectionMotionActivity activity = start(intent);
        ImageView picture = (ImageView) activity.findViewById(R.id.detectionMovementImage);
        File sd = new File(Environment.getExternalStorageDirectory(), "MotionDetectorPro");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();     // another test's message

        // a still room: the first frame differs from the empty start, but only fills the previous frame
        assertEquals(value(SQUARES), compare(activity, 60));
        // With no countdown, the handler armed the thread itself after this first calculation.
        assertFalse(activity.mMotionDetectionThread.isTestMode());
        assertNull(picture.getDrawable());
        // Now armed, a still frame reports 0, and nothing is uploaded, texted or stored.
        assertEquals(value(0), compare(activity, 60));
        assertTrue(mUploads.isEmpty());
        assertNull(sms.getLastSentTextMessageParams());
        assertFalse(sd.exists());

        // A jump to 200 runs the whole alarm path despite the 500 answer: upload, SMS and stored
        // picture.
        assertEquals(value(SQUARES), compare(activity, 200));
        assertNotNull(picture.getDrawable());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        sms.getLastSentTextMessageParams().getSentIntent().send();
        assertEquals(1, mUploads.size());
        assertEquals(1, sd.listFiles().length);
        String serverError = activity.getString(R.string.detection_motion_servererror);
        // The toast comes from the thread's KEY_IMAGESTATUS report, so the test waits for it.
        waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreachableServerIsNoNetwork() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // No server runs in this test, so sending is expected to throw IOException.
        assertThrows(IOException.class, () -> new DataTransferHandler(mApp).sendImage(picture, picture, "", "", 50, ""));
    }

    @Test
    public void remoteStopAndStopButtonFreeCameraAndThread() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, so the front setting below should make
        // findCamera return 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Setting 14 set to true asks for the front camera.
        mDb.addData(14, true);
        DetectionMotionActivity activity = start(new Intent(mApp, DetectionMotionActivity.class));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = activity.mCamera;
        // The surfaceCreated call made in start has started the preview.
        assertTrue(shadowOf(camera).isPreviewing());
        final Thread thread = ((MotionDetectorProApplication) mApp).getMdThread();
        assertTrue(thread.isAlive());

        // The broadcast reaches mCloseReceiver once the looper idles, and that finishes the
        // activity.
        mApp.sendBroadcast(new Intent(SmsReceiver.INTENT_CLOSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying runs onDestroy, which releases the camera and stops the thread.
        mController.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        waitFor(() -> !thread.isAlive());

        // A second screen checks that the stop button finishes it too; tearDown destroys this one.
        activity = start(new Intent(mApp, DetectionMotionActivity.class));
        activity.findViewById(R.id.detectionStop).performClick();
        assertTrue(activity.isFinishing());
    }

    private DetectionMotionActivity start(Intent intent) {
        // setup runs create, start and resume.
        mController = Robolectric.buildActivity(DetectionMotionActivity.class, intent).setup();
        SurfaceView preview = (SurfaceView) mController.get().findViewById(R.id.detectionPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are called by hand so that surfaceCreated registers the preview callback
        // and starts the preview, which compare relies on.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return mController.get();
    }

    /** Hands the thread a frame of one grey level and waits for the value it reports. */
    private String compare(DetectionMotionActivity activity, int luma) throws InterruptedException {
        // An NV21 frame has 320 * 240 = 76800 luma bytes followed by half as many chroma bytes,
        // 115200 in all. A chroma of 128 is neutral, so the frame is plain grey.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) luma);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        final TextView value = (TextView) activity.findViewById(R.id.detectionValue);
        // Cleared first, so the wait below only ends on the report for this frame.
        value.setText("");
        // Goes through the activity's preview callback. The frame is dropped if the thread is
        // still comparing.
        shadowOf(activity.mCamera).invokePreviewCallback(nv21);
        waitFor(() -> value.getText().length() > 0);
        return value.getText().toString();
    }

    private String value(int squares) {
        return mApp.getString(R.string.detection_motion_value, squares);
    }

    /** The upload server, recording each form it gets. */
    private void startServer() throws Exception {
        // Binding is retried 200 ms apart and the BindException is thrown once i reaches 50, so
        // after 51 failed tries, about 10 s.
        for (int i = 0; mServer == null; i++) {
            try {
                mServer = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            } catch (BindException e) {     // another run's server: wait for the port
                if (i == 50) throw e;
                Thread.sleep(200);
            }
        }
        mServer.createContext("/upload", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                // Each pair is split at its first '=' only, and both sides are URL-decoded.
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], UTF_8), URLDecoder.decode(parts[1], UTF_8));
            }
            mUploads.add(form);
            // Status 200 answers with the JSON link that the app texts. Any other status gets a
            // plain error body.
            byte[] answer = (mStatus == 200 ? "{\"url\": \"http://localhost:8765/image?id=1\"}" : "Internal error").getBytes(UTF_8);
            exchange.sendResponseHeaders(mStatus, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
    }

    /**
     * Polls up to 1500 times, 10 ms apart (about 15 s), idling the main looper each time so the
     * detection thread's messages are delivered. It fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
