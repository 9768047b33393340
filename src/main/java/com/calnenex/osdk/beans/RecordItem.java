/*
 * Row of record_item: one file path tied to its record's row id.
 */
package com.calnenex.osdk.beans;

/**
 * One file written for a record.
 */
public class RecordItem {
    public String id;
    public String recordId;
    public String filePath;
}
