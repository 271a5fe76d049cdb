package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the Splunk Mint crash-reporting service, which cannot be had here.
 * Starting a session does nothing: no crash reports are sent.
 */
public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
