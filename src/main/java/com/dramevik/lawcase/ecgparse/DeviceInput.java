/*
 * Implemented by EcgChannel, which registers itself through setDeviceInput. Each decoded reply
 * kind has its own method, and an implementation may leave a method empty for a kind it ignores.
 */
package com.dramevik.lawcase.ecgparse;

/**
 * Receives what ControlCenter decodes from the device, by kind.
 */
public interface DeviceInput {
    void onConnectionChanged(boolean connected);

    void onEcgSamples(short[] samples);

    void onChannelData(int id, short[] values);

    void onDeviceEvent();

    void onStatusData(short[] values);

    void onDeviceString(String text);

    void onInfoData(short[] values);

    void onStatusCode(short status);

    void onFlagResult(boolean on);
}
