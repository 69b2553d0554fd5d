// Stand-in for com.crashlytics.android.Crashlytics (the Crashlytics crash-reporting library, not
// served here). Only the three static members that the app calls; each writes to android.util.Log
// instead of reporting anything.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
