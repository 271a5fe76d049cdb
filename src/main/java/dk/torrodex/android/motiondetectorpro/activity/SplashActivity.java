/*
 * Starts InitializationThread on a background thread without setting any layout. When the handler
 * receives command 1, it reads setting 15 and opens either the introduction or the setup screen,
 * then finishes.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.servicethread.InitializationThread;

/**
 * The launcher: runs the initialization, then opens the introduction until it has been seen, else the setup.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new InitializationThread(this, initializationHandler)).start();
    }

    private final Handler initializationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().getInt("command") == 1) {
                // A missing row yields the default true, so a fresh install shows the
                // introduction.
                boolean showIntroduction = new DbHandler(SplashActivity.this).getData(15, true);
                startActivity(new Intent(SplashActivity.this,
                        showIntroduction ? IntroductionActivity.class : MotionDetectionSetupActivity.class));
                // finish removes the splash from the back stack, so Back doesn't return to it.
                finish();
            }
        }
    };
}
