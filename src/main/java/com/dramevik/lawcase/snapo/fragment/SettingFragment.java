/*
 * Settings screen hosted inside XindianActivity: it restores the plain filter and keep-screen-on
 * boxes from Preference, opens the screen-size and record-mode sub-screens, shows the SDK version
 * and handles logout. The filter05 box follows the device. Each time the fragment is shown,
 * readFilter05 displays the cached value, then asks the device on a worker thread and corrects the
 * box on the UI thread. Toggling a box writes Preference and then asks the collect fragment or the
 * activity to apply it.
 */
package com.dramevik.lawcase.snapo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.dramevik.lawcase.snapo.ui.LoginActivity;
import com.dramevik.lawcase.snapo.ui.SettingRecordModeActivity;
import com.dramevik.lawcase.snapo.ui.SettingScreenSizeActivity;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.calnenex.osdk.EcgOpenApiHelper;

public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View mScreenSizeView;
    private View mRecordModeView;
    private View mSDKVersionView;
    private CheckBox mFilterCB;
    private CheckBox mFilter05CB;
    private CheckBox mKeepScreenOnCB;
    private View mCollectModeView;

    /**
     * Host activity, cast once in onCreateView. Every handler reaches the collect fragment's SDK
     * helper and the toast method through it, so the fragment must be attached to a
     * XindianActivity or the cast throws ClassCastException.
     */
    private XindianActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (XindianActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    protected void initView(View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tv_top_title);
        tvTitle.setText(R.string.settings);

        mScreenSizeView = rootView.findViewById(R.id.view_screen_size);
        mScreenSizeView.setOnClickListener(this);

        mRecordModeView = rootView.findViewById(R.id.view_record_mode);
        mRecordModeView.setOnClickListener(this);

        mSDKVersionView = rootView.findViewById(R.id.view_sdk_version);
        mSDKVersionView.setOnClickListener(this);

        mFilterCB = rootView.findViewById(R.id.chk_filter);
        mFilterCB.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked. When the saved value differs from the box's
        // current state, restoring it runs onCheckedChanged, which writes the same value back and
        // calls setFilter (or setScreenOn below).
        mFilterCB.setChecked(Preference.getInstance().getFilter());

        // This box is not restored here; readFilter05 fills it each time the fragment is shown.
        mFilter05CB = rootView.findViewById(R.id.chk_filter_05);
        mFilter05CB.setOnCheckedChangeListener(this);

        mKeepScreenOnCB = rootView.findViewById(R.id.chk_keep_screen_on);
        mKeepScreenOnCB.setOnCheckedChangeListener(this);
        mKeepScreenOnCB.setChecked(Preference.getInstance().getScreenOn());

        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    /**
     * Two-step refresh: the cached Preference value is shown at once, then the device answer
     * replaces it. Each setChecked that changes the state goes through the chk_filter_05 branch of
     * onCheckedChanged, which checks the connection and may write the filter to the device again.
     */
    public void readFilter05() {
        mFilter05CB.setChecked(Preference.getInstance().getFilter05());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device query runs off the UI thread. Its result is stored in Preference
                // before the box is updated, so later getFilter05 reads match what the device
                // reported.
                final boolean is05Open = activity.getCollectFragment().getOsdkHelper().get05hzFilterIsOpen();
                Preference.getInstance().setFilter05(is05Open);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mFilter05CB.setChecked(is05Open);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refresh only when the fragment becomes visible again, so changes made while it was
        // hidden are picked up.
        if (!hidden) {
            readFilter05();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_screen_size:
                // Started through the activity, so the result with request code 10001 (10002
                // below) reaches XindianActivity's onActivityResult, not this fragment's.
                activity.startActivityForResult(new Intent(activity, SettingScreenSizeActivity.class), 10001);
                break;
            case R.id.view_record_mode:
                activity.startActivityForResult(new Intent(activity, SettingRecordModeActivity.class), 10002);
                break;
            case R.id.view_sdk_version:
                activity.toast(EcgOpenApiHelper.getInstance().getOsdkVer());
                break;
            case R.id.btn_logout:
                // Logout order: a running record is stopped before the stored settings are cleared
                // and the SDK logs out. Then the login screen opens, and instance is set to null
                // before finishing, so LoginActivity.loginOk starts a fresh XindianActivity after
                // the next login.
                if (activity.getCollectFragment().getOsdkHelper().isRunningRecord()) {
                    activity.getCollectFragment().getOsdkHelper().stopRecord();
                }
                Preference.getInstance().clearAll();
                EcgOpenApiHelper.getInstance().loginOut();
                startActivity(new Intent(activity, LoginActivity.class));
                XindianActivity.instance = null;
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chk_filter:
                // Stored first, then the collect fragment is asked to apply the filter.
                Preference.getInstance().setFilter(isChecked);
                activity.getCollectFragment().setFilter();
                break;
            case R.id.chk_filter_05:
                // With no device connected the box is forced back to false. If the user had just
                // checked it, setChecked(false) changes the state and re-enters this branch once
                // more. That second pass finds the box already false, so setChecked(false) fires
                // nothing and the recursion stops.
                if (!activity.getCollectFragment().getOsdkHelper().isDeviceConnected()) {
                    activity.toast(getString(R.string.no_connection_device));
                    Preference.getInstance().setFilter05(false);
                    mFilter05CB.setChecked(false);
                    return;
                }

                // The device write and its read-back run on a worker thread, using the isChecked
                // value captured from this call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getCollectFragment().getOsdkHelper().set05hzFilter(isChecked);
                        // The state is read back instead of trusting set05hzFilter, so a device
                        // that did not switch the filter on is detected.
                        final boolean get05hzFilterIsOpen = activity.getCollectFragment().getOsdkHelper().get05hzFilterIsOpen();
                        // Requested on but read back off: Preference and the box are reset on the
                        // UI thread. That setChecked(false) re-enters this branch and starts
                        // another thread that sends set05hzFilter(false).
                        if (isChecked) {
                            if (!get05hzFilterIsOpen) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Preference.getInstance().setFilter05(false);
                                        mFilter05CB.setChecked(false);
                                        activity.toast(getString(R.string.failed_start_filter));
                                    }
                                });
                            }
                        }
                        // Uses the read-back state, for both on and off requests: a warning is
                        // shown whenever filter05 is open while the plain filter box is also
                        // checked.
                        if (get05hzFilterIsOpen && mFilterCB.isChecked()) {
                            activity.toast(getString(R.string.filter_warn));
                        }
                    }
                }).start();

                break;
            case R.id.chk_keep_screen_on:
                // Saved first, then the activity is asked to apply the keep-screen-on setting.
                Preference.getInstance().setScreenOn(isChecked);
                activity.setScreenOn();
                break;
            default:
                break;
        }
    }
}
