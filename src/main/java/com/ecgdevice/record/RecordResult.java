/*
 * Plain result holder filled by EcgDevice.stopRecord and handed to onRecordEnd listeners; its
 * fields are unchecked.
 */
package com.ecgdevice.record;

import java.util.List;

/**
 * What a finished record wrote: its id, the files, its length in seconds and its size in bytes.
 */
public class RecordResult {
    public long id;
    public List<String> items;
    public int duration;
    public long size;
}
