/*
 * Static helpers for checking an email address and for turning a picture's file name into a
 * readable time stamp.
 */
package dk.torrodex.android.motiondetectorpro.util;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Pictures are stored as "<milliseconds>.jpg": returns the milliseconds.
     */
    public static long convertFileNameToLong(String fileName) {
        // Parses everything before the last dot, so "123.jpg" gives 123. A name without a dot
        // makes lastIndexOf return -1 and substring throw.
        return Long.parseLong(fileName.substring(0, fileName.lastIndexOf('.')));
    }

    public static String convertToReadableDate(long milliseconds) {
        // A new formatter is made on each call, using the device's default locale and time zone.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date(milliseconds));
    }
}
