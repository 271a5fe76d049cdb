/*
 * Checks where the splash screen sends the user, depending on a stored setting. With nothing
 * stored it opens the introduction, and once key 15 is stored as false it opens the motion
 * detection setup. launch builds a fresh splash each time and polls for the activity it starts.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), running pending main-looper tasks
     * each round. A next activity started late by a posted or delayed task is therefore still
     * caught. Returns null if none starts in that time.
     */
    static Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void firstRunOpensTheIntroductionThenTheSetup() throws Exception {
        assertEquals(IntroductionActivity.class.getName(), launch().getComponent().getClassName());

        // Both launches share one Robolectric application, so the value stored here is what the
        // second splash reads.
        new DbHandler(RuntimeEnvironment.getApplication()).addData(15, false);
        assertEquals(MotionDetectionSetupActivity.class.getName(), launch().getComponent().getClassName());
    }
}
