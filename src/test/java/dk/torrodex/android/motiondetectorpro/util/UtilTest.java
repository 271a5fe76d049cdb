/*
 * Checks Util's email validation, including empty and null input. It also checks that a picture
 * file name made of epoch milliseconds plus .jpg turns back into that number and into a
 * day-month-year, 24-hour date.
 */
package dk.torrodex.android.motiondetectorpro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void validatesEmails() {
        assertTrue(Util.validateEmail("anna.b@example.com"));
        assertFalse(Util.validateEmail("anna.example.com"));
        assertFalse(Util.validateEmail("anna@"));
        assertFalse(Util.validateEmail(""));
        assertFalse(Util.validateEmail(null));
    }

    @Test
    public void picturesFileNameGivesItsDate() {
        // The readable date follows the default time zone, so UTC is set to make the expected text
        // the same wherever the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long millis = Util.convertFileNameToLong("1700000000000.jpg");
        assertEquals(1700000000000L, millis);
        assertEquals("14-11-2023 22:13:20", Util.convertToReadableDate(millis));
    }
}
