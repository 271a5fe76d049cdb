/*
 * Robolectric test of the three-page introduction pager. Each page is a fragment carrying a
 * "requestid" argument from 1 to 3, shown at pager positions 0 to 2. The test walks Next and Back,
 * checks that Back is hidden on the first page, and that the last Next clears key 15, starts the
 * setup screen and finishes.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    /**
     * Idles the main looper first so the pager has attached its page fragments, then returns the
     * button from the page whose requestid matches. Null entries are skipped, and a missing page
     * fails the test.
     */
    private static View button(IntroductionActivity activity, int requestId, int buttonId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("requestid") == requestId) {
                return fragment.getView().findViewById(buttonId);
            }
        }
        throw new AssertionError("no page " + requestId);
    }

    @Test
    public void nextAndBackThroughThePagesThenTheLastNextOpensTheSetup() {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);

        // The first page has no earlier page, so its Back button is invisible.
        assertEquals(View.INVISIBLE, button(activity, 1, R.id.introductionBack).getVisibility());
        button(activity, 1, R.id.introductionNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        button(activity, 2, R.id.introductionNext).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Back on the third page moves one step to position 1, not to the start.
        View back = button(activity, 3, R.id.introductionBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, pager.getCurrentItem());
        button(activity, 2, R.id.introductionBack).performClick();
        assertEquals(0, pager.getCurrentItem());

        button(activity, 1, R.id.introductionNext).performClick();
        button(activity, 2, R.id.introductionNext).performClick();
        // Key 15 must still read true before the last Next; the default true also covers the case
        // where it is unset.
        assertTrue(new DbHandler(activity).getData(15, true));
        button(activity, 3, R.id.introductionNext).performClick();

        assertFalse(new DbHandler(activity).getData(15, true));
        // The last Next both starts the setup screen and finishes this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotionDetectionSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
