/*
 * Bean for one row of the record table as RecordDao writes it. recordItems is not part of that
 * row; items live in record_item and are read through queryItems.
 */
package com.calnenex.osdk.beans;

import java.util.List;

/**
 * One record kept in the SDK's database; id is the row id as text (RecordIdGenerator).
 */
public class Record {
    public String id;
    public String uid;
    public String deviceId;
    public int dataFileStatus;
    public String createRecordTime;
    public String fileUniqueId;
    public String duration;
    public String size;
    public List<RecordItem> recordItems;
}
