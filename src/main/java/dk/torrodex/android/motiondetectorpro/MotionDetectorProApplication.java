/*
 * Keeps one Thread reference on the Application object, so any activity that reaches the
 * Application can store and later fetch the same thread.
 */
package dk.torrodex.android.motiondetectorpro;

import android.app.Application;

public class MotionDetectorProApplication extends Application {
    private Thread mdThread;

    @Override
    public void onCreate()
    {
        super.onCreate();

    }

    public void setMdThread(Thread mdThread) {
        this.mdThread = mdThread;
    }

    public Thread getMdThread() {
        return mdThread;
    }
}
