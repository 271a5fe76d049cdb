/*
 * A process-wide singleton that runs an image upload on the caller's thread through
 * SenderThread.sendImage and raises a volatile sending flag while it runs. Afterwards it posts a
 * callback to every registered listener on the main looper. The flag and the listener list are
 * shared state read from other threads. Listeners register and unregister themselves, and they are
 * told about each ended transfer whether it succeeded or threw.
 */
package dk.torrodex.android.motiondetectorpro.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import dk.torrodex.android.motiondetectorpro.servicethread.SenderThread;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Sends the motion pictures and tells the screens that listen when a transfer has ended.
 */
public class DetectionController {

    public interface OnMotionDetectionControllerImageTransferInterface {
        void onImageTransfered();
    }

    private static DetectionController sInstance;

    private final Context mContext;
    /**
     * A copy-on-write list lets the main-thread loop iterate a snapshot while other code adds or
     * removes listeners, without a ConcurrentModificationException.
     */
    private final List<OnMotionDetectionControllerImageTransferInterface> mListeners =
            new CopyOnWriteArrayList<OnMotionDetectionControllerImageTransferInterface>();
    private volatile boolean mSendingImages = false;

    private DetectionController(Context context) {
        mContext = context;
    }

    public static synchronized DetectionController getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context so the singleton doesn't hold on to the first activity
            // that asks for it.
            sInstance = new DetectionController(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerImageTransferListener(OnMotionDetectionControllerImageTransferInterface listener) {
        // Duplicates are ignored, so each listener hears of a transfer once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterImageTransferListener(OnMotionDetectionControllerImageTransferInterface listener) {
        mListeners.remove(listener);
    }

    public boolean isSendingImages() {
        return mSendingImages;
    }

    /**
     * Uploads the pictures on the calling thread.
     *
     * @return the address of the stored picture
     */
    public String sendImageSynchronously(Bitmap image, Bitmap markedImage, String msisdn, String email, int threshold,
                                         boolean storeOnSd, String phoneName) throws IOException, JSONException {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mSendingImages = true;
        try {
            return new SenderThread(mainHandler, mContext, image, markedImage, msisdn, email, threshold, storeOnSd, phoneName)
                    .sendImage();
        } finally {
            // Cleared in finally, so an IOException or JSONException still lowers the flag and
            // notifies listeners; the exception then propagates to the caller.
            mSendingImages = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnMotionDetectionControllerImageTransferInterface listener : mListeners) {
                        listener.onImageTransfered();
                    }
                }
            });
        }
    }
}
