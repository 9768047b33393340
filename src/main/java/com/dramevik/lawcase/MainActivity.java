/*
 * The entry activity has no layout of its own: onCreate does one-time setup and forwards at once.
 * Its static context then serves the rest of the app, for example getRootDir and getVersion.
 */
package com.dramevik.lawcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.dramevik.lawcase.snapo.ui.LoginActivity;
import com.dramevik.lawcase.snapo.utils.CrashHandler;

/**
 * The launcher: keeps the application context, installs the crash log, starts the SDK, then opens
 * the main screen for a kept login or the login screen, and closes.
 */
public class MainActivity extends Activity {
    /**
     * Set only in onCreate, so getVersion and XindianActivity.getRootDir need the launcher to have
     * run first.
     */
    private static Context ecgContext;

    public static Context getEcgContext() {
        return ecgContext;
    }

    /** The manifest's versionName. */
    public static String getVersion() {
        try {
            return ecgContext.getPackageManager().getPackageInfo(ecgContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package is not found; the lookup of the app's own
            // package declares this checked exception.
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so the static field stays
        // valid after this activity finishes a moment later.
        ecgContext = getApplicationContext();
        CrashHandler.getInstance();
        EcgOpenApiHelper helper = EcgOpenApiHelper.getInstance();
        // init runs before the login checks on the next line, which read the helper's state.
        helper.init(ecgContext);
        // Both conditions must hold: a saved login alone still leads to the login screen unless
        // auto-login is on.
        boolean kept = helper.isAutoLogin() && helper.isLogin();
        startActivity(new Intent(this, kept ? XindianActivity.class : LoginActivity.class));
        // finish removes the launcher from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }
}
