/*
 * Has a single method, so EcgChannel supplies it as a lambda that keeps the sample rate.
 */
package com.dallatec.data.decode;

/**
 * Takes the device information block decoded by InfoDecoder.
 */
public interface InfoSink {
    void onDeviceInfo(DeviceInfo info);
}
