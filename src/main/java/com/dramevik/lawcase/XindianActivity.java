/*
 * Main tabbed screen. onCreate adds all three fragments in one synchronous transaction, then the
 * radio group drives show and hide, so each fragment keeps its views and state across tab
 * switches. The static instance lets other classes reach the screen, through toast, showReview and
 * getCollectFragment, while it exists. getRootDir resolves the storage folder through the
 * launcher's static context.
 */
package com.dramevik.lawcase;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dramevik.lawcase.snapo.fragment.CollectFragment;
import com.dramevik.lawcase.snapo.fragment.ReviewFragment;
import com.dramevik.lawcase.snapo.fragment.SettingFragment;
import com.dramevik.lawcase.snapo.utils.Preference;

import java.io.File;

/**
 * The main screen: the collect, review and settings tabs, each a fragment added once and switched
 * with show/hide.
 */
public class XindianActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static handle for other classes: it is set in onCreate and cleared in onDestroy.
     */
    public static XindianActivity instance;

    private CollectFragment collectFragment;
    private ReviewFragment reviewFragment;
    private SettingFragment settingFragment;

    /** The app's external files folder (.ecg files, PNGs, crash_log/). */
    public static String getRootDir() {
        // Falls back to internal files when getExternalFilesDir returns null, for example when
        // shared storage is not mounted, so getPath always gets a folder.
        File dir = MainActivity.getEcgContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = MainActivity.getEcgContext().getFilesDir();
        }
        return dir.getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xindian);
        instance = this;
        // Reads the keep-screen-on preference once here; the method is public so it can be applied
        // again after the setting changes.
        setScreenOn();
        collectFragment = new CollectFragment();
        reviewFragment = new ReviewFragment();
        settingFragment = new SettingFragment();
        // commitNow performs the adds before the radio group is wired, so the first
        // onCheckedChanged finds all fragments attached; review and settings start hidden, which
        // leaves collect visible.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, collectFragment)
                .add(R.id.fl_content, reviewFragment).hide(reviewFragment)
                .add(R.id.fl_content, settingFragment).hide(settingFragment)
                .commitNow();
        RadioGroup tabs = findViewById(R.id.rg_tabs);
        // The tab is checked before the listener is set, so this first selection runs no
        // transaction; collect is already the fragment shown.
        tabs.check(R.id.tab_collect);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than review or setting maps to collect.
        Fragment shown = checkedId == R.id.tab_review ? reviewFragment
                : checkedId == R.id.tab_setting ? settingFragment : collectFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment gets an explicit show or hide, so the result does not depend on which
        // fragment was visible before.
        for (Fragment fragment : new Fragment[]{collectFragment, reviewFragment, settingFragment}) {
            if (fragment == shown) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Unlike commitNow in onCreate, commit is queued and runs after this callback returns.
        transaction.commit();
    }

    /** Shows a Toast from any thread. */
    public void toast(final String text) {
        // From a background thread the Runnable is posted to the UI thread; on the UI thread it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XindianActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Hands the recording to the review tab and shows it; the tab reloads when shown. */
    public void showReview(Bundle bundle) {
        // The bundle is set before the tab is checked, because checking the tab fires
        // onCheckedChanged, which shows the review fragment.
        reviewFragment.setBundle(bundle);
        ((RadioButton) findViewById(R.id.tab_review)).setChecked(true);
    }

    public CollectFragment getCollectFragment() {
        return collectFragment;
    }

    /** Keeps the screen on or lets it sleep, as the setting says. */
    public void setScreenOn() {
        if (Preference.getInstance().getScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10001: // screen size changed: recalibrate both waveforms
                collectFragment.setScreenSize();
                reviewFragment.setScreenSize();
                break;
            case 10002: // record mode changed: the collect tab reads it at its next start
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handle is compared before clearing, so destroying an older screen does not wipe a
        // newer screen that has already set itself.
        if (instance == this) {
            instance = null;
        }
    }
}
