/*
 * Picker screen that lists Bluetooth devices found by the EcgOpenApiHelper discovery and returns
 * the chosen one to the caller as an activity result. onCreate registers this activity as the
 * discovery callback and finishes if Bluetooth is unsupported. Otherwise it enables Bluetooth and
 * starts discovery once the coarse-location permission is held. A denied permission leads to a
 * dialog that sends the user to the app's system settings, and returning from there runs the check
 * again. foundNewDevice adds each address once and keeps its latest RSSI in a map that the adapter
 * reads; onDestroy stops discovery.
 */
package com.dramevik.lawcase.snapo.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dramevik.lawcase.R;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothDeviceListActivity extends Activity implements EcgOpenApiCallback.BluetoothCallback, AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = BluetoothDeviceListActivity.class.getSimpleName();
    /**
     * Hidden when the first device is added and not shown again.
     */
    private TextView mEmptyTV;

    /**
     * Shared with DeviceAdapter by reference: foundNewDevice appends here, and
     * notifyDataSetChanged makes the adapter draw the new entry. It is changed only on the UI
     * thread.
     */
    private List<BluetoothDevice> mDeviceList;
    private DeviceAdapter mDeviceAdapter;
    private EcgOpenApiHelper mOsdkHelper;
    /**
     * Latest RSSI per device address, overwritten on every report, including repeat reports for a
     * device already in the list.
     */
    private Map<String, Integer> mDeviceRssiMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        TextView tvTitle = findViewById(R.id.tv_top_title);
        tvTitle.setText(R.string.search_bluetooth_device);

        View iconBack = findViewById(R.id.back);
        iconBack.setVisibility(View.VISIBLE);
        iconBack.setOnClickListener(this);

        mEmptyTV = findViewById(R.id.empty);
        mDeviceList = new ArrayList<BluetoothDevice>();
        mDeviceAdapter = new DeviceAdapter(this, mDeviceList);
        mDeviceRssiMap = new HashMap<>();
        ListView deviceList = findViewById(R.id.lv_device);
        deviceList.setAdapter(mDeviceAdapter);
        deviceList.setOnItemClickListener(this);

        mOsdkHelper = EcgOpenApiHelper.getInstance();
        // The callback is set up before the support check and the permission request, so reports
        // reach foundNewDevice as soon as startDiscovery runs.
        mOsdkHelper.createBluetoothDiscovery(this);

        if (!mOsdkHelper.isSupportBluetooth()) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // The return keeps the rest of onCreate from enabling Bluetooth or asking for
            // permission; finish alone would not stop the method.
            finish();
            return;
        }
        mOsdkHelper.enableBluetooth();
        startRequestPermission();
    }

    /**
     * Request code shared by the permission prompt and the app-settings round trip, so both end in
     * the same check in onActivityResult.
     */
    static final int CODE_REQUEST_PERMISSION = 321;
    /**
     * Only this one permission is requested; every check reads permissions[0].
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The answer to the permission prompt is handed to the CODE_REQUEST_PERMISSION check below. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not used; the check reads the permission fresh, and it ignores
        // resultCode and data.
        onActivityResult(requestCode, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_PERMISSION) {
            // Below API 23 this branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean havePermission = ContextCompat.checkSelfPermission(BluetoothDeviceListActivity.this, permissions[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                if (!havePermission) {
                    // Still denied: a new dialog replaces the dialog field and discovery does not
                    // start.
                    showDialogTipUserGoToAppSettting();
                } else {
                    // The dialog is non-cancelable, so it may still be on screen after returning
                    // from settings. It is closed before discovery starts.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(BluetoothDeviceListActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                    mOsdkHelper.startDiscovery();
                }
            }
        }
    }

    /**
     * Called from onCreate. If the permission is already held, discovery starts at once; otherwise
     * the system prompt is shown and its answer arrives in onRequestPermissionsResult.
     */
    private void startRequestPermission() {
        //验证是否许可权限
        boolean havePermission = ContextCompat.checkSelfPermission(BluetoothDeviceListActivity.this, permissions[0]) ==
                PackageManager.PERMISSION_GRANTED;
        if (!havePermission) {
            ActivityCompat.requestPermissions(this, permissions, CODE_REQUEST_PERMISSION);
        } else {
            mOsdkHelper.startDiscovery();
        }
    }

    private AlertDialog dialog;

    private void showDialogTipUserGoToAppSettting() {
        // Non-cancelable, so back and outside taps do not close it. The positive button opens app
        // settings; the negative button only closes the dialog, leaving discovery not started.
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许应用使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the system details page for this package under CODE_REQUEST_PERMISSION, so coming back
     * checks the permission again.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, CODE_REQUEST_PERMISSION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit: after a selection, after the back icon, and also after the
        // unsupported-Bluetooth finish in onCreate, where discovery was never started.
        mOsdkHelper.stopDiscovery();
        Log.d(BluetoothDeviceListActivity.class.getSimpleName(), "onDestroy -- stopDiscovery");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDeviceList directly, which matches the rows because the adapter
        // reads the same list. The caller gets the address under BluetoothDevice.EXTRA_DEVICE and
        // the whole device as a Parcelable under "BluetoothDeviceObject".
        BluetoothDevice device = mDeviceList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothDevice.EXTRA_DEVICE, mDeviceList.get(position).getAddress());
        bundle.putParcelable("BluetoothDeviceObject", device);
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void foundNewDevice(final BluetoothDevice device, final int rssi) {
        // The list, the map and the views are changed only inside runOnUiThread, whatever thread
        // delivers the report.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "foundNewDevice");
                boolean deviceFound = false;
                // Linear scan by address, so a device reported many times gets one row. For
                // example, three reports for one address with RSSI -70, -65 and -60 leave a single
                // row and -60 in the map.
                for (BluetoothDevice listDev : mDeviceList) {
                    if (listDev.getAddress().equals(device.getAddress())) {
                        deviceFound = true;
                        break;
                    }
                }

                // For a device already listed, only the map changes and no notify is sent. Its row
                // shows the new RSSI only when the list next redraws it.
                mDeviceRssiMap.put(device.getAddress(), rssi);
                if (!deviceFound) {
                    mDeviceList.add(device);
                    mEmptyTV.setVisibility(View.GONE);
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Discovery finish and start events are ignored; the list keeps whatever has been found.
     */
    @Override
    public void finished() {
    }

    @Override
    public void start() {
    }

    /**
     * Adapter over the activity's device list; the RSSI for each row comes from the outer
     * mDeviceRssiMap.
     */
    class DeviceAdapter extends BaseAdapter {
        List<BluetoothDevice> devices;
        Context context;
        LayoutInflater inflater;

        public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
            this.context = context.getApplicationContext();
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the devices carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            // Rows are recycled, so every field, including the rssi text and the paired
            // visibility, is set on each call to clear the previous device's values.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.item_device, null);
            }
            BluetoothDevice device = devices.get(position);
            final TextView tvaddress = vg.findViewById(R.id.address);
            final TextView tvname = vg.findViewById(R.id.name);
            final TextView tvpaired = vg.findViewById(R.id.paired);
            final TextView tvrssi = vg.findViewById(R.id.rssi);

            tvrssi.setVisibility(View.VISIBLE);
            // The map always has an entry here, because foundNewDevice stores the RSSI before
            // adding the device. The byte cast wraps values outside -128..127, e.g. 200 becomes
            // -56. An RSSI of 0 shows no text.
            byte rssi = (byte) mDeviceRssiMap.get(device.getAddress()).intValue();
            if (rssi != 0) {
                tvrssi.setText("Rssi = " + String.valueOf(rssi));
            } else {
                tvrssi.setText("");
            }
            tvname.setText(device.getName());
            tvaddress.setText(device.getAddress());
            // The paired label shows only for bonded devices. GONE otherwise, so a reused row does
            // not keep it.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "device::" + device.getName());
                tvpaired.setVisibility(View.VISIBLE);
            } else {
                tvpaired.setVisibility(View.GONE);
            }

            return vg;
        }
    }
}
