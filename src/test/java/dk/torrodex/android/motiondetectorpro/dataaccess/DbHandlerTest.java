/*
 * Checks that DbHandler stores settings under numeric keys, with typed getters that fall back to a
 * given default, and that a second add to a key overwrites it. Values and the 32-character unique
 * key must also be read back by a second handler, opened on the same context after the first is
 * closed.
 */
package dk.torrodex.android.motiondetectorpro.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {

    @Test
    public void valuesAndTheUniqueKeySurviveANewHandler() {
        Context context = RuntimeEnvironment.getApplication();
        DbHandler first = new DbHandler(context);
        // An unset key read through the one-argument getter gives an empty string; the
        // two-argument getters give the default passed in.
        assertEquals("", first.getData(2));
        assertEquals(50, first.getData(3, 50));
        assertTrue(first.getData(15, true));
        first.addData(2, "anna@example.com");
        first.addData(3, 70);
        first.addData(15, false);
        // Adding key 2 again replaces the first address, as the second handler's read shows.
        first.addData(2, "bo@example.com");
        String key = first.getUniqueKey();
        first.close();

        DbHandler second = new DbHandler(context);
        assertEquals("bo@example.com", second.getData(2, ""));
        assertEquals(70, second.getData(3, 50));
        assertFalse(second.getData(15, true));
        assertEquals(key, second.getUniqueKey());
        assertEquals(32, key.length());
    }
}
