/*
 * Static state shared across the SDK. init stores the application context, and getRecordDir builds
 * the records folder under the app's private files directory, creating it when missing. init must
 * run first, since getRecordDir reads context.
 */
package com.calnenex.osdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * What the SDK keeps of the app: its context, the main-thread handler, the server's base URL and
 * the record folder.
 */
public class SdkContext {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Context context;
    /** The report and sign-in server's base URL, from the manifest's meta-data SERVER_URL. */
    public static String serverUrl = "";

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static String getRecordDir() {
        File dir = new File(context.getFilesDir(), "records");
        dir.mkdirs();
        return dir.getPath();
    }
}
