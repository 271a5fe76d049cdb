/*
 * Runs a motion detection loop on its own thread that compares successive camera preview frames
 * and reacts when enough of the picture has changed. The frame supplier hands in an NV21 frame
 * with setRawPreviewData and then calls setCompare(true). run turns that frame into a normalized
 * grayscale grid and compareImages scores it against the grid of the previous frame. The result
 * then passes a cooldown gate, a start-up delay gate, a test-mode gate and a consecutive-frame
 * gate. Progress and outcomes go back to the caller's Handler as Bundles keyed by the KEY_
 * constants. A frame that passes every gate can be saved to external storage, uploaded through
 * DetectionController and announced by SMS to the recipient stored in DbHandler.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.controllers.DetectionController;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.dataaccess.PreferenceHandler;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectionHelper;
import dk.torrodex.android.motiondetectorpro.service.PermissionManager;
import dk.torrodex.android.motiondetectorpro.service.SmsHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class MotionDetectionThread implements Runnable{

    private final static String TAG = MotionDetectionThread.class.getSimpleName();
    private Handler handler = null;

    /**
     * Minimum gap in milliseconds between two processed frames, checked against compareTimeStamp
     * at the top of each loop pass.
     */
    private int refreshRate = 500;
    /**
     * Percentage of squares that must change. MotionDetectionHelper.calculateThreshold turns it
     * into thresHoldSquares in run and in setThreshold.
     */
    private int thresHoldPercent = 10;
    /**
     * Count of changed squares that compareImages must strictly exceed. The initial value is
     * replaced as soon as run starts.
     */
    private int thresHoldSquares = 500;
    private int squareSize = 5;

    /**
     * Number of consecutive detecting frames needed before a trigger. triggerDelayCounter counts
     * them and is set back to 0 by any frame that does not detect or is gated out.
     */
    private int triggerDelay = 1;
    private int triggerDelayCounter = 0;
    private String mPhoneName = "";

    /**
     * volatile so that stopThread, called from another thread, is seen by the loop in run.
     */
    private volatile boolean running = true;

    /**
     * Set by the frame supplier through setCompare. run clears it when it processes a frame and
     * also when the refresh interval has not yet passed, so a frame offered too early is dropped
     * rather than queued.
     */
    private boolean mCompare = false;
    /**
     * Starts true, so nothing can trigger until setTestMode(false) is called.
     */
    private boolean testMode = true;

    /**
     * Time of the last processed frame. Its starting value of 0 lets the first flagged frame be
     * processed at once.
     */
    private long compareTimeStamp = 0;
    /**
     * Start of the start-up delay, set in the constructor and by setDelayTimestamp. Triggers are
     * allowed only once timeDelay milliseconds have passed since it.
     */
    private long delayTimestamp = 0;
    private int timeDelay = 0;

    /**
     * Time of the last trigger. Triggers are allowed only once timeDelayAfterTriggered
     * milliseconds have passed since it, and run moves it 5000 ms forward after each trigger.
     */
    private long delayAfterTriggeredTimeStamp = 0;
    /**
     * The constructor replaces this value with the stored preference.
     */
    private int  timeDelayAfterTriggered = 10 * 2 * 1000; // sleep for time delay x 2

    /**
     * Number of changed squares found by the last compareImages call, sent to the handler under
     * KEY_DETECTIONVALUE.
     */
    private int thresholdExceededCounter = 0;
    /**
     * Passed to compareImages as the per-pixel difference limit on the normalized grids.
     */
    private int mPixelColourThreshold = 400*3000;

    // Output, drawing
    private boolean showDetectionSquare = true;
    /**
     * When true, compareImages paints changed squares into displayImage, and
     * createTransparentMovementAreaBitmap draws that image beneath the rectangle.
     */
    private boolean showPixelSquare = false;
    private boolean storeOnSDCard = false;

    /**
     * NV21 frame supplied by setRawPreviewData. run decodes it with the optimalSize width and
     * height, so it must have those dimensions.
     */
    private byte[] rawPreviewData;
    public Bitmap rawPreviewImage;


    private Bitmap movementIndicatedImage;
    /**
     * Bounding box of the changed squares, given as the top-left corners of those squares. An xMin
     * of -1 means no square was found and no rectangle is drawn. The box is filled only when
     * showDetectionSquare is true.
     */
    private int xMin, xMax, yMin, yMax;
    /**
     * Normalized grids of the current and the previous frame, each width*height long. The previous
     * grid starts as all zeros, so the first processed frame is compared against an empty grid.
     */
    private int[] processedImageCurrent;
    private int[] processedImagePrevious;
    /**
     * Colour pixels of the current frame. compareImages may paint over changed squares in it
     * before it becomes a bitmap.
     */
    private int[] displayImage;
    private Camera.Size optimalSize;
    private Context mContext;
    private PermissionManager mPermissionManager;
    private PreferenceHandler mPreferenceHandler;
    /**
     * Counts down once per trigger. Once it drops below zero, run ends the loop after finishing
     * its current pass.
     */
    private int mKillSwitch = 500;
    private MotionDetectionHelper motionDetectionHelper;
    private boolean mFrontfaceCamera = false;

    private DetectionController mDetectionController;
    private DbHandler mDbHandler;

    /**
     * Reads the output, storage, cooldown and phone-name settings from preferences and keeps the
     * tuning values passed in. It sizes the frame grids from optimalSize and starts the start-up
     * delay clock now.
     */
    public MotionDetectionThread(Handler handler, Context applicationContext,
                                 int refreshRate, int threshold, int squareSize, Camera.Size
                                         optimalSize, int timeDelay, boolean secondAttempt, int triggerdelay, int
                                         mobileIndex, boolean frontFace) {

        mFrontfaceCamera = frontFace;
        mContext = applicationContext;

        mDbHandler = new DbHandler(mContext);

        mPreferenceHandler = new PreferenceHandler(applicationContext);
        showDetectionSquare = mPreferenceHandler.getData("motiondetector_output_square", true, true);
        showPixelSquare = mPreferenceHandler.getData("motiondetector_output_pixelsquare", false, true);
        storeOnSDCard = mPreferenceHandler.getData("motiondetector_storesd", false, true);
        // This value is added to millisecond timestamps in run, so it acts as milliseconds.
        timeDelayAfterTriggered = mPreferenceHandler.getData("motiondetector_timebetweentriggers",
                applicationContext.getString(R.string.preferences_motion_generel_timebeweentriggers_defaultvalue), 1);

        this.handler = handler;


        this.refreshRate = refreshRate;
        this.thresHoldPercent = threshold;

        this.optimalSize = optimalSize;
        this.timeDelay = timeDelay;


        motionDetectionHelper = new MotionDetectionHelper();

        // Must happen before run, because compareImages indexes both grids up to width*height.
        initializeArrays(optimalSize);


        this.delayTimestamp = System.currentTimeMillis();


        this.triggerDelay = triggerdelay;

        this.squareSize = squareSize;

        mPermissionManager = new PermissionManager();
        this.mPhoneName = mPreferenceHandler.getData("motiondetector_phonename", "", "string");

        mDetectionController = DetectionController.getInstance(mContext);
    }


    /**
     * Allocates both grids at width*height. This also resets the previous frame to zeros, so the
     * next compare sees the whole frame against zeros.
     */
    public void initializeArrays(Camera.Size optimalSize){
        processedImageCurrent = new int[optimalSize.height * optimalSize.width];
        processedImagePrevious = new int[optimalSize.height * optimalSize.width];

    }

    /**
     * Builds the suffix added to SMS texts: empty for an empty name, otherwise a leading space and
     * the name in parentheses. Names longer than 8 characters are cut to their first 7, so
     * "FrontDoorCam" becomes " (FrontDo)", while "Garage01" is kept whole.
     */
    private String getPhoneNameForSms(String phonename){
        String name = phonename;
        if(!phonename.equals("")) {
            if (phonename.length() > 8) {
                name = " (" + phonename.substring(0, 7) + ")";
            } else {
                name = " (" +phonename + ")";
            }
        }
        return name;
    }

    public void run() {
        // Raises this thread's priority so that frame processing keeps pace with the preview.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Initial step, calculate number of squares and the threshold for these

        int numberOfSquares = motionDetectionHelper.getNumberOfSquares(squareSize, optimalSize.width, optimalSize.height);
        // Both counts are fixed here for the current squareSize. Calling setSquareSize alone does
        // not redo them, but setThreshold does.
        thresHoldSquares = motionDetectionHelper.calculateThreshold(numberOfSquares, thresHoldPercent);

        while(running){

            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();

            // Stop the thread once the kill switch has run out
            if(mKillSwitch < 0){
                // The current pass still runs to its end, and the while test then stops the loop.
                running = false;
            }

            // A pass within refreshRate ms of the last processed frame discards any offered frame
            // and reports COMMAND_MOTIONCALCULATION_SLEEP. The continue skips the 100 ms sleep at
            // the bottom of the loop.
            if( (System.currentTimeMillis() - compareTimeStamp < refreshRate)){
                mCompare = false;
                bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_SLEEP);
                bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                message.setData(bundle);
                handler.sendMessage(message);
                continue;
            }else if(mCompare){
                mCompare = false;
                // Stamped at the start of processing, so the refresh interval is measured from the
                // start of one frame to the start of the next.
                compareTimeStamp = System.currentTimeMillis();

                // Step 1, convert from raw data, to picture, and then to grayscale and then back to an array
                YuvImage yuv_image = new YuvImage(rawPreviewData, ImageFormat.NV21, optimalSize.width, optimalSize.height, null);
                Rect rect = new Rect(0, 0, optimalSize.width, optimalSize.height);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The NV21 data becomes a Bitmap through a JPEG round trip at quality 70.
                yuv_image.compressToJpeg(rect, 70, baos);
                rawPreviewImage = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);


                Bitmap grayscaleBitmap = motionDetectionHelper.toGrayscale(rawPreviewImage);
                int[] img = new int[optimalSize.width * optimalSize.height];
                // Pixels are read row by row with a stride of width, so index = y*width + x.
                // compareImages relies on this layout.
                grayscaleBitmap.getPixels(img, 0, optimalSize.width, 0, 0, optimalSize.width, optimalSize.height);

                displayImage = new int[optimalSize.width * optimalSize.height];   // For later
                rawPreviewImage.getPixels(displayImage, 0, optimalSize.width,0,0, optimalSize.width, optimalSize.height); // in colour

                // Fills processedImageCurrent from the grayscale pixels for the chosen square
                // size.
                motionDetectionHelper.normalizeImage(squareSize, optimalSize.width, optimalSize.height, img, processedImageCurrent);
                // detection is true when more than thresHoldSquares squares changed. The call also
                // sets thresholdExceededCounter and the bounding box.
                boolean detection = compareImages(squareSize,mPixelColourThreshold, thresHoldSquares, optimalSize.width, optimalSize.height);

                // The current grid becomes the reference for the next frame, whether or not
                // anything triggers.
                System.arraycopy(processedImageCurrent, 0, processedImagePrevious, 0, processedImageCurrent.length);

                if(showDetectionSquare){
                    // The preview overlay is mirrored for the front camera. The image built when a
                    // trigger fires is never mirrored.
                    movementIndicatedImage = createTransparentMovementAreaBitmap(motionDetectionHelper.bitmapFromRGB(displayImage, optimalSize), mFrontfaceCamera);
                }

                // The first gate is the cooldown since the last trigger. For example, a trigger at
                // T with timeDelayAfterTriggered 20000 sleeps until T+20000 and then moves the
                // stamp to T+5000, so this test passes again only after T+25000.
                if(delayAfterTriggeredTimeStamp+timeDelayAfterTriggered < System.currentTimeMillis()){
                    // The second gate is the start-up delay measured from delayTimestamp.
                    if(delayTimestamp+timeDelay < System.currentTimeMillis()){
                        // The third gate is test mode. While it is on, frames are still scored and
                        // reported as DONE, but nothing triggers.
                        if(!testMode){
                            if(detection){  // Notify handler
                                triggerDelayCounter++;
                                // Needs triggerDelay detecting frames in a row. With a value of 3,
                                // a detect, detect, miss sequence resets the count to 0. A value
                                // of 0 or 1 triggers on the first detection.
                                if(triggerDelayCounter >= triggerDelay){
                                    // Stamped before the upload and the SMS, so the time spent on
                                    // them counts toward the cooldown.
                                    delayAfterTriggeredTimeStamp = System.currentTimeMillis();
                                    bundle.putInt(KEY_COMMAND, COMMAND_THRESHOLD_EXCEDED);
                                    bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                                    message.setData(bundle);
                                    // After the handler hears of the trigger, the movement image
                                    // is rebuilt as the colour frame with the unmirrored rectangle
                                    // on top. With showDetectionSquare off, the box stays at -1
                                    // and only the frame remains.
                                    handler.sendMessage(message);

                                    // Create the movement image with the detection area drawn on top
                                    movementIndicatedImage = addDisplayBitmap(
                                            motionDetectionHelper.bitmapFromRGB(displayImage, optimalSize),
                                            createTransparentMovementAreaBitmap(motionDetectionHelper.bitmapFromRGB(displayImage, optimalSize), false));


                                    if(storeOnSDCard){
                                        storeOnSd(rawPreviewImage, mContext);
                                    }

                                    try {
                                        String response = "";

                                        // Counted for each trigger, even when the upload or SMS
                                        // later fails.
                                        mKillSwitch--;

                                        // The upload blocks this thread until it returns. response
                                        // stays empty when cloud storage is off.
                                        if(mPreferenceHandler.getData("motiondetector_storecloud", true,true)) {
                                             response =
                                                mDetectionController.sendImageSynchronously(
                                                        rawPreviewImage, movementIndicatedImage,    // Image and movement image
                                                        mDbHandler.getData(1),                            // Recipient
                                                        mDbHandler.getData(2),
                                                        thresHoldPercent,                                 // Percent threshold
                                                        storeOnSDCard,                                          // Is the image stored locally on the device
                                                        mPhoneName);                                             // What is the phonename

                                        }

                                        // The SMS step runs only when a non-empty recipient is
                                        // stored. The reply text is included only when cloud
                                        // storage is on and the upload returned something.
                                        // Otherwise the SMS says cloud storage is disabled, and
                                        // that also happens when the upload returned an empty
                                        // string.
                                        if(!mDbHandler.getData(1).equals("")){

                                            // If the upload returned a response, send it in an SMS, else just send an SMS saying cloud storage is disabled
                                            if( (mPreferenceHandler.getData("motiondetector_storecloud", true, true)) && !"".equals(response)) {
                                                sendSms(mDbHandler.getData(1), mContext.getString(R.string.detection_motion_sms_send) + getPhoneNameForSms(mPhoneName) + ": " + response, mContext);
                                            }else{
                                                sendSms(mDbHandler.getData(1), mContext.getString(R.string.detection_motion_sms_send) + " " + mContext.getString(R.string.detection_motion_sms_send_clouddisabled) + getPhoneNameForSms(mPhoneName), mContext);
                                            }

                                        }

                                    } catch (IOException e) {
                                        // An IOException from the block reports
                                        // COMMAND_NONETWORKCONNECTION under KEY_IMAGESTATUS. A
                                        // plain SMS without any reply text is still sent.
                                        Log.e(TAG, "Could not sent image");

                                        Message servermessage = handler.obtainMessage();
                                        Bundle serverBundle = new Bundle();
                                        serverBundle.putInt(KEY_IMAGESTATUS, COMMAND_NONETWORKCONNECTION);
                                        servermessage.setData(serverBundle);
                                        handler.sendMessage(servermessage);


                                        if(!mDbHandler.getData(1).equals("")) {
                                            sendSms(mDbHandler.getData(1), mContext.getString(R.string.detection_motion_sms_send) + getPhoneNameForSms(mPhoneName), mContext);
                                        }

                                    } catch (JSONException e) {

                                        // A JSONException reports COMMAND_SERVERERROR under
                                        // KEY_IMAGESTATUS in the same way and still sends the
                                        // plain SMS.
                                        Log.e(TAG, "Could not sent image, servererror", e);

                                        Message servermessage = handler.obtainMessage();
                                        Bundle serverBundle = new Bundle();
                                        serverBundle.putInt(KEY_IMAGESTATUS, COMMAND_SERVERERROR);
                                        servermessage.setData(serverBundle);
                                        handler.sendMessage(servermessage);

                                        if(!mDbHandler.getData(1).equals("")) {
                                            sendSms(mDbHandler.getData(1), mContext.getString(R.string.detection_motion_sms_send) + getPhoneNameForSms(mPhoneName), mContext);
                                        }
                                    }

                                    // block until the time between triggers has passed
                                    if(delayAfterTriggeredTimeStamp+timeDelayAfterTriggered > System.currentTimeMillis()){
                                        try {
                                            // Sleeps out whatever remains of the cooldown measured
                                            // from the trigger stamp. There is no sleep when the
                                            // upload and SMS took longer than the cooldown.
                                            Thread.sleep((delayAfterTriggeredTimeStamp+timeDelayAfterTriggered) -System.currentTimeMillis());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Sends KEY_CAMERAPREVIEW true to the handler once the wait is
                                    // over.
                                    Message messageObj = handler.obtainMessage();
                                    Bundle bundleObj = new Bundle();
                                    bundleObj.putBoolean(KEY_CAMERAPREVIEW, true);
                                    messageObj.setData(bundleObj);
                                    handler.sendMessage(messageObj);


                                    // Pushes the stamp 5 s forward, so another trigger needs at
                                    // least 5 more seconds after the cooldown sleep (see the
                                    // worked example at the first gate).
                                    delayAfterTriggeredTimeStamp = delayAfterTriggeredTimeStamp + 5000;

                                    triggerDelayCounter = 0;

                                }else{
                                    // A detection short of the consecutive count keeps
                                    // triggerDelayCounter as it is and only reports DONE.
                                    bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_DONE);
                                    bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                            }else{
                                // A frame with no detection breaks the run of consecutive
                                // detections.
                                triggerDelayCounter = 0;
                                bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_DONE);
                                bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }

                        } else{ // test mode
                            triggerDelayCounter = 0;
                            bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_DONE);
                            bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }else{ // Not time to delay timeout yet
                        // The start-up delay has not passed yet, so the frame only reports DONE.
                        triggerDelayCounter = 0;
                        bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_DONE);
                        bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }else{
                    // The cooldown since the last trigger has not passed yet, so the frame only
                    // reports DONE.
                    triggerDelayCounter = 0;
                    bundle.putInt(KEY_COMMAND, COMMAND_MOTIONCALCULATION_DONE);
                    bundle.putInt(KEY_DETECTIONVALUE, thresholdExceededCounter);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

            // sleep for 100 ms
            try {
                // Pause between passes. Together with refreshRate, it bounds how often frames can
                // be processed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the base bitmap and then the overlay at the origin onto a new bitmap with the base's
     * size and config. Transparent overlay pixels leave the base visible.
     */
    public Bitmap addDisplayBitmap(Bitmap baseView, Bitmap overlay){




        Bitmap result = Bitmap.createBitmap(baseView.getWidth(), baseView.getHeight(), baseView.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setStrokeWidth(10*2);
        paint.setColor(Color.RED);

        canvas.drawBitmap(baseView, new Matrix(), null);
        canvas.drawBitmap(overlay, new Matrix(), null);

        return result;

    }

    /**
     * Builds a transparent ARGB_4444 bitmap of the preview's size and draws the box from the last
     * compareImages in red with a 10 px stroke. Mirroring flips x to optimalSize.width - x, so
     * with a width of 640 an xMin of 100 is drawn at 540.
     */
    public Bitmap createTransparentMovementAreaBitmap(Bitmap rawPreviewImage, boolean mirror){
        Bitmap result = Bitmap.createBitmap(rawPreviewImage.getWidth(), rawPreviewImage.getHeight(), Bitmap.Config.ARGB_4444);
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setStrokeWidth(5*2);
        paint.setColor(Color.RED);

        if(showPixelSquare){
            // With showPixelSquare on, the frame with its painted squares fills the overlay, so
            // the result is no longer transparent.
            canvas.drawBitmap(rawPreviewImage, new Matrix(), null);
        }

        if(xMin != -1){
            if(!mirror){



                canvas.drawLine(xMin, yMin, xMax, yMin, paint);
                canvas.drawLine(xMin, yMin, xMin, yMax, paint);
                canvas.drawLine(xMin, yMax, xMax, yMax, paint);
                canvas.drawLine(xMax, yMin, xMax, yMax, paint);
            }else{
                // mirrored horizontally, for the front face camera
                canvas.drawLine(optimalSize.width-xMin, yMin, optimalSize.width-xMax, yMin, paint);
                canvas.drawLine(optimalSize.width-xMin, yMin, optimalSize.width-xMin, yMax, paint);
                canvas.drawLine(optimalSize.width-xMin, yMax, optimalSize.width-xMax, yMax, paint);
                canvas.drawLine(optimalSize.width-xMax, yMin, optimalSize.width-xMax, yMax, paint);
            }
        }


        return result;
    }

    /**
     * Compare current frame with previous frame,
     *
     * @param squareSize - Size of the squares the image is divided into
     * @param threshold - Difference a pixel must exceed to count as changed
     * @param thresholdSquare - Number or squares who must exceed the threshold before triggering
     * @param image_width - Width of image
     * @param image_height - Height of image
     * @return True / false if the threshold was exceeded
     */
    public boolean compareImages(int squareSize, int threshold, int thresholdSquare, int image_width, int image_height){

        // Clears the box and the counter, so the results describe only this frame.
        xMin = -1;
        xMax = -1;
        yMin = -1;
        yMax = -1;

        thresholdExceededCounter = 0;

        int i=0;
        int squareLeft,squareTop,y;
        boolean pixelSquare;
        // Steps square by square but stops one square short of the right and bottom edges, because
        // the far corners at +squareSize must stay inside the grid. For example, a 640x480 grid
        // with size 5 gives columns 0..630 and rows 0..470, which is 127 x 95 squares.
        for( squareLeft=0; squareLeft<image_width - squareSize; squareLeft=squareLeft+squareSize){
            for(squareTop=0; squareTop<image_height - squareSize;squareTop=squareTop+squareSize){
                pixelSquare = false;

                // check the corners of the square
                for(y=squareTop; y<=squareTop+squareSize; y=y+squareSize){
                    for(int k=squareLeft; k<=squareLeft+squareSize; k=k+squareSize){
                        i = ( y * image_width ) + k;

                        // A corner counts as changed when its value moved by more than threshold
                        // in either direction.
                        if(processedImageCurrent[i] - processedImagePrevious[i] > threshold){
                            pixelSquare = true;
                        }

                        if(processedImageCurrent[i] - processedImagePrevious[i] < -threshold){
                            pixelSquare = true;
                        }

                        // Once set, pixelSquare stays true for the remaining corners unless
                        // isSingleSquare clears it. A later corner can then set it again.
                        if(pixelSquare){
                            // A change that MotionDetectionHelper.isSingleSquare reports as
                            // isolated is neither counted nor used to widen the box.
                            if(motionDetectionHelper.isSingleSquare(i, threshold, optimalSize, squareSize, processedImageCurrent, processedImagePrevious)){
                                pixelSquare = false;
                            }
                            else{
                                if(showDetectionSquare){
                                    if(squareLeft<xMin || xMin == -1) xMin = squareLeft;
                                    // xMax starts at -1, so the first changed square always sets
                                    // it.
                                    if(squareLeft>xMax) xMax = squareLeft;

                                    if(squareTop<yMin || yMin == -1) yMin = squareTop;
                                    if(squareTop>yMax) yMax = squareTop;
                                }
                            }
                        }
                    }
                }

                // Paints the whole square, including its far edges, into displayImage. That is
                // squareSize+1 pixels per side, all in one fixed colour.
                if(showPixelSquare){
                    if( pixelSquare ){
                        int x1,y1;
                        for( y1=squareTop;y1<=squareTop+squareSize;y1++){
                            for( x1=squareLeft;x1<=squareLeft+squareSize;x1++){
                                displayImage[(y1 * image_width) + x1] = -3000000;
                            }
                        }
                    }
                }

                // Only the square's final state after all four corners decides whether it is
                // counted.
                if(pixelSquare){
                    thresholdExceededCounter = thresholdExceededCounter +1;
                }
            }
        }

        // The test is strictly greater, so exactly thresholdSquare changed squares do not count as
        // a detection.
        return (thresholdExceededCounter > thresholdSquare);
    }

    /**
     * Only clears the flag. The loop ends after its current pass, which may include a cooldown
     * sleep and an SMS wait.
     */
    public void stopThread(){

        running = false;

    }

    public void setRefreshRate(int refreshRate){
        this.refreshRate = refreshRate;
    }



    /**
     * Recomputes thresHoldSquares for the current squareSize. The new value applies from the next
     * compare.
     */
    public void setThreshold(int threshold){
        this.thresHoldPercent = threshold;
        int numberOfSquares = motionDetectionHelper.getNumberOfSquares(squareSize, optimalSize.width, optimalSize.height);
        thresHoldSquares = motionDetectionHelper.calculateThreshold(numberOfSquares, threshold);
    }

    public int getSquareSize() {
        return squareSize;
    }

    /**
     * Stores the size only. thresHoldSquares keeps the count computed for the old size until
     * setThreshold is called.
     */
    public void setSquareSize(int squareSize) {
        this.squareSize = squareSize;
    }

    public boolean isCompare() {
        return mCompare;
    }

    public void setCompare(boolean compare) {
        this.mCompare = compare;
    }

    /**
     * Keeps the array as given. run reads it the next time it processes a flagged frame.
     */
    public void setRawPreviewData(byte[] rawPreviewData) {
        this.rawPreviewData = rawPreviewData;
    }


    public Bitmap getMovementIndicatedImage() {
        return movementIndicatedImage;
    }

    public void setMovementIndicatedImage(Bitmap movementIndicatedImage) {
        this.movementIndicatedImage = movementIndicatedImage;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Restarts the start-up delay from the given time.
     */
    public void setDelayTimestamp(long delayTimestamp) {
        this.delayTimestamp = delayTimestamp;
    }

    /**
     * Values sent in handler Bundles under KEY_COMMAND or KEY_IMAGESTATUS.
     */
    public final static int COMMAND_THRESHOLD_EXCEDED = 2;
    public final static int COMMAND_MOTIONCALCULATION_DONE = 3;
    public final static int COMMAND_MOTIONCALCULATION_SLEEP = 4;
    public final static int COMMAND_THRESHOLD_EXCEDED_TEST = 5;
    public final static int COMMAND_NONETWORKCONNECTION = 6;
    public final static int COMMAND_SERVERERROR = 7;
    public final static String KEY_COMMAND = "COMMAND";
    public final static String KEY_IMAGESTATUS = "IMAGESTATUS";
    public final static String KEY_DETECTIONVALUE = "DETECTIONVALUE";
    public final static String KEY_CAMERAPREVIEW = "CAMERAPREVIEW";


    /**
     * Sends one SMS through SmsHandler when PermissionManager accepts request code 112, then
     * checks its receiver once a second for up to 10 seconds while a callback is pending. Returns
     * the receiver's success flag. The result is false when permission is refused or a
     * SecurityException is thrown. The wait blocks the calling thread.
     */
    public boolean sendSms(String recipient, String message, Context context){

        boolean sent = false;
        try{
            if(mPermissionManager.checkSinglePermission(mContext, 112)){

                SmsHandler mSmsHandler = new SmsHandler(mContext);
                mSmsHandler.sendSMS(message, recipient);

                int maxcount = 10;
                int i = 0;
                while(mSmsHandler.smsBroadCastReceiver.waitingForCallback && i<maxcount){

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("SmsSenderThread", "Thread sleep failed", e);
                    }
                    i++;
                }

                sent = mSmsHandler.smsBroadCastReceiver.smsSentCorrect;

                try {
                    // The receiver is unregistered even when no callback arrived. A failure to
                    // unregister is only logged.
                    mContext.unregisterReceiver(mSmsHandler.smsBroadCastReceiver);
                }catch(Exception ex){
                    Log.e(TAG, "Cold not unregister broadcast receiver", ex);
                }
            }
        }catch(SecurityException ex){
            Log.e(TAG, "Could not sent SMS", ex);
        }
        return sent;
    }

    /**
     * Writes the image as a quality-100 JPEG, named by the current milliseconds, under the
     * configured folder on external storage, creating folders as needed. Returns false when
     * storage is not mounted, write permission is missing, the folder cannot be made or writing
     * fails.
     */
    private boolean storeOnSd(Bitmap image, Context context) {
        if(hasSDCard() && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { // verify sdcard
            String filePathName = mContext.getString(R.string.path_image);

            File sdCard = Environment.getExternalStorageDirectory();



            String timestamp = System.currentTimeMillis() + "";

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 5;

                String path = sdCard.getAbsolutePath() + "/" + filePathName + "/" + timestamp + ".jpg";
                File file = new File(path);
                File directory = file.getParentFile();
                if (!directory.exists() && !directory.mkdirs()) {
                    return false;
                }

                // Save the new Bitmap
                FileOutputStream fos = new FileOutputStream(path);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                } finally {
                    bos.close();
                }

                // tell media to scan the saved photo, so it can be displayed in any gallery on the phone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // KitKat and later ask MediaScannerConnection to index the file. Older
                    // versions get a media-mounted broadcast for the path instead.
                    MediaScannerConnection.scanFile(context, new String[] { path }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {}
                            }
                    );
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
                }

                return true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found exception", e);
            } catch (IOException e) {
                Log.e(TAG, "IO Exception", e);
            } catch (Exception ex){
                Log.e(TAG, "Exception", ex);
            }
        }
        return false;
    }
    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount counts as no card.
     */
    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }
}
