/*
 * Keeps the record being made in one static field. startRecord builds it from the current user and
 * device and inserts it, addItem appends items to it and to the database, and finishRecord checks
 * the device's result, updates the record and clears the field. Only one record is tracked at a
 * time, and a second startRecord replaces the first without finishing it.
 */
package com.calnenex.osdk.device;

import com.ecgdevice.record.RecordResult;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.calnenex.osdk.db.RecordDao;
import com.calnenex.osdk.util.DateFormatter;
import com.calnenex.osdk.util.Logger;
import com.calnenex.osdk.util.UserManager;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 记录会话。通过本类生成Record对象和相应的RecordItem，并保存到数据库。
 */
public class RecordSession {
    private static final String TAG = "RecordSession";

    /**
     * 当前记录对象(方便数据变更后同步到数据库)
     */
    private static Record currentRecord = null;

    /**
     * 开始录制数据时调用此方法
     */
    protected static Record startRecord() {
        currentRecord = new Record();
        currentRecord.uid = UserManager.getInstance().getUserId();
        currentRecord.deviceId = DeviceController.getEcgDevice().getChannel().getDeviceId();
        // Status 11 is set at the start; finishRecord changes it to 12 only on success.
        currentRecord.dataFileStatus = 11;
        currentRecord.createRecordTime = DateFormatter.format("" + System.currentTimeMillis());
        currentRecord.fileUniqueId = UUID.randomUUID().toString();
        currentRecord.duration = "0";
        currentRecord.size = "0";

        // Returns the DAO's result, from which DeviceController takes the record id and creation
        // time.
        return RecordDao.getInstance().insertRecord(currentRecord);
    }

    protected static void addItem(RecordItem item) {
        if(currentRecord != null) {
            if(currentRecord.recordItems == null) {
                currentRecord.recordItems = new ArrayList<RecordItem>();
            }
            currentRecord.recordItems.add(item);
        }
        // Items are written to the database even when no record is in progress.
        RecordDao.getInstance().insertItem(item);
    }

    /**
     * 记录数据结束时调用此方法
     */
    protected static Record finishRecord(RecordResult recordResult) {
        // Each failed check deletes the database record with the result's id, when a result
        // exists, and returns null. currentRecord stays set in these cases, so a later
        // finishRecord can still see it.
        if(currentRecord == null || recordResult == null) {
            Logger.warn(TAG, "此记录有问题! " + "mRecord == null || record == null");
            if(recordResult != null) {
                RecordDao.getInstance().deleteRecord(String.valueOf(recordResult.id));
            }
            return null;
        }
        if(recordResult.items == null || recordResult.items.isEmpty() || recordResult.items.get(0) == null) {
            Logger.warn(TAG, "此记录有问题! " + "record.items == null || record.items.isEmpty() || record.items.get(0) == null");
            RecordDao.getInstance().deleteRecord(String.valueOf(recordResult.id));
            return null;
        }

        // A duration of zero is rejected just like a negative one.
        if(recordResult.duration <= 0) {
            Logger.warn(TAG, "此记录有问题! " + "record.duration <= 0");
            RecordDao.getInstance().deleteRecord(String.valueOf(recordResult.id));
            return null;
        }
        currentRecord.duration = String.valueOf(recordResult.duration);
        currentRecord.dataFileStatus = 12;
        currentRecord.size = String.valueOf(recordResult.size);
        // When no items arrived through addItem, they are loaded from the database by record id.
        if(currentRecord.recordItems == null || currentRecord.recordItems.size() == 0) {
            currentRecord.recordItems = RecordDao.getInstance().queryItems(currentRecord.id);
        }

        RecordDao.getInstance().updateRecord(currentRecord);

        Record record = currentRecord;
        // Cleared only on success, so another finishRecord without a new startRecord hits the null
        // check.
        currentRecord = null;

        return record;
    }
}
