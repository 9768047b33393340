/*
 * Stores app settings in one private SharedPreferences file named "ecgSettings", reached through a
 * single eagerly created instance. Each typed getter and setter pairs with one key constant;
 * KEY_COLLECT_MODE is declared but has no accessor here. Setters use apply(), so a later getter on
 * this instance sees the new value at once while the disk write happens in the background. The
 * instance is built when the class is first initialised, so MainActivity.getEcgContext() must
 * already return a usable context by then.
 */
package com.dramevik.lawcase.snapo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramevik.lawcase.MainActivity;

public class Preference {
    /**
     * Built once during class initialisation; getInstance only hands back this object and never
     * creates another.
     */
    private final static Preference instance = new Preference(MainActivity.getEcgContext());
    public final static String KEY_SCREEN_ON = "KEY_SCREEN_ON";
    public final static String KEY_SCREEN_SIZE = "KEY_SCREEN_SIZE";
    public final static  String KEY_BLUETOOTH_MAC = "KEY_BLUETOOTH_MAC";
    public final static  String KEY_BLUETOOTH_TYPE = "KEY_BLUETOOTH_TYPE";
    public final static  String KEY_RECORD_MODE = "KEY_RECORD_MODE";
    public final static  String KEY_FILTER = "KEY_FILTER";
    public final static  String KEY_FILTER_05 = "KEY_FILTER_05";
    public final static  String KEY_COLLECT_MODE = "KEY_COLLECT_MODE";

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private Preference(Context context) {
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app, and the fixed name makes every
        // accessor share the same store.
        mSharedPreferences = context.getSharedPreferences("ecgSettings", Context.MODE_PRIVATE);
    }

    public static Preference getInstance() {
        return instance;
    }

    public void setScreenSize(float size){
        // apply() gives no success result, so a failed disk write goes unreported to the caller.
        mSharedPreferences.edit().putFloat(KEY_SCREEN_SIZE, size).apply();
    }

    public float getScreenSize(float defaultValue){
        return mSharedPreferences.getFloat(KEY_SCREEN_SIZE, defaultValue);
    }

    public void setScreenOn(boolean on) {
        mSharedPreferences.edit().putBoolean(KEY_SCREEN_ON, on).apply();
    }

    public boolean getScreenOn() {
        // Returns true until a value is first stored, and again after clearAll.
        return mSharedPreferences.getBoolean(KEY_SCREEN_ON, true);
    }

    public void setBluetoothMac(String mac) {
        mSharedPreferences.edit().putString(KEY_BLUETOOTH_MAC, mac).apply();
    }

    public String getBluetoothMac() {
        // Returns an empty string rather than null when no address has been saved.
        return mSharedPreferences.getString(KEY_BLUETOOTH_MAC, "");
    }

    public int getBluetoothType() {
        // Falls back to 1 when no type has been stored.
        return mSharedPreferences.getInt(KEY_BLUETOOTH_TYPE, 1);
    }

    public void setBluetoothType(int type) {
        mSharedPreferences.edit().putInt(KEY_BLUETOOTH_TYPE, type).apply();
    }

    public void setRecordMode(int mode) {
        mSharedPreferences.edit().putInt(KEY_RECORD_MODE, mode).apply();
    }

    public int getRecordMode() {
        // Falls back to 30 when no mode has been stored.
        return mSharedPreferences.getInt(KEY_RECORD_MODE, 30);
    }

    /**
     * 默认开启滤波
     */
    public void setFilter(boolean isOpen) {
        mSharedPreferences.edit().putBoolean(KEY_FILTER, isOpen).apply();
    }

    public boolean getFilter() {
        return mSharedPreferences.getBoolean(KEY_FILTER, true);
    }

    /**
     * 默认关闭 05 滤波
     */
    public void setFilter05(boolean isOpen) {
        mSharedPreferences.edit().putBoolean(KEY_FILTER_05, isOpen).apply();
    }

    public boolean getFilter05() {
        // Defaults to false, the opposite of the default used by getFilter.
        return mSharedPreferences.getBoolean(KEY_FILTER_05, false);
    }

    public void clearAll(){
        // Removes every key in "ecgSettings", so all getters return their built-in defaults
        // afterwards.
        mSharedPreferences.edit().clear().apply();
    }
}
