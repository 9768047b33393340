/*
 * A plain holder of public int fields with no logic; any field whose tag has not been decoded
 * stays 0.
 */
package com.dallatec.data.decode;

/**
 * The device information block, filled by InfoDecoder tag by tag; freq is the sample rate.
 */
public class DeviceInfo {
    public int timeOffset;
    public int mainIndex;
    public int subIndex;
    public int sensitivity;
    public int paperSpeed;
    public int leadCount;
    public int currentLead;
    public int leadId;
    public int version;
    public int batteryVoltage;
    public int maxAmplitude;
    public int leadRow;
    public int leadCol;
    public int avgRespIndex;
    public int bloodOxygen;
    public int pulseRate;
    public int filterInd;
    public int timeDelta;
    public int rIndex;
    public int valleyIndex;
    /**
     * EcgChannel keeps only this field, through its InfoSink lambda, for getSampleRate and
     * onConnected.
     */
    public int freq;
    public int qAmplitudeLevel;
    public int qAmplitude;
}
