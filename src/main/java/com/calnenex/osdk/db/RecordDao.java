/*
 * Stores records and their files in two SQLite tables, record and record_item, linked by
 * record_id. Every method goes through db(), which lazily creates the open helper on
 * SdkContext.context and returns the writable database, so SdkContext.init must run first. Inserts
 * write the new row id back into the bean as text. Updates, deletes and item queries later use
 * that id as their key. Record.recordItems is never written; items are inserted and read on their
 * own.
 */
package com.calnenex.osdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenex.osdk.SdkContext;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The records and their files in the SDK's SQLite database; Record.id is the row id as text.
 */
public class RecordDao {
    public static final String DB_NAME = "osdk_records.db";
    private static final RecordDao instance = new RecordDao();
    private OpenHelper helper;

    public static RecordDao getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads cannot each create a helper; getWritableDatabase hands back the
     * same open database on later calls.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new OpenHelper(SdkContext.context);
        }
        return helper.getWritableDatabase();
    }

    public Record insertRecord(Record record) {
        // insert returns -1 when the row could not be written, which would then be stored as the
        // id "-1".
        record.id = String.valueOf(db().insert("record", null, values(record)));
        return record;
    }

    public void insertItem(RecordItem item) {
        ContentValues values = new ContentValues();
        values.put("record_id", item.recordId);
        values.put("file_path", item.filePath);
        // As with records, a failed insert leaves "-1" as the item's id.
        item.id = String.valueOf(db().insert("record_item", null, values));
    }

    /** Deletes the record and its items. */
    public void deleteRecord(String id) {
        SQLiteDatabase db = db();
        // Items are deleted before their record; the schema has no foreign key, so nothing else
        // removes them.
        db.delete("record_item", "record_id = ?", new String[]{id});
        db.delete("record", "id = ?", new String[]{id});
    }

    public List<RecordItem> queryItems(String recordId) {
        List<RecordItem> items = new ArrayList<RecordItem>();
        Cursor cursor = db().query("record_item", new String[]{"id", "record_id", "file_path"},
                "record_id = ?", new String[]{recordId}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                RecordItem item = new RecordItem();
                item.id = cursor.getString(0);
                item.recordId = cursor.getString(1);
                item.filePath = cursor.getString(2);
                items.add(item);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return items;
    }

    public void updateRecord(Record record) {
        // Rewrites every column that values() covers, so fields left null in record are stored as
        // null.
        db().update("record", values(record), "id = ?", new String[]{record.id});
    }

    /**
     * id is left out, so SQLite assigns it on insert and update leaves it unchanged.
     */
    private static ContentValues values(Record record) {
        ContentValues values = new ContentValues();
        values.put("uid", record.uid);
        values.put("device_id", record.deviceId);
        values.put("data_file_status", record.dataFileStatus);
        values.put("create_record_time", record.createRecordTime);
        values.put("file_unique_id", record.fileUniqueId);
        values.put("duration", record.duration);
        values.put("size", record.size);
        return values;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not yet exist.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // record_item.record_id holds Record.id, and duration and size are TEXT because the
            // bean keeps them as strings.
            db.execSQL("CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, device_id TEXT,"
                    + " data_file_status INTEGER, create_record_time TEXT, file_unique_id TEXT, duration TEXT, size TEXT)");
            db.execSQL("CREATE TABLE record_item (id INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER, file_path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
