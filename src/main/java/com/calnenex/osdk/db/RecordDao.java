package com.calnenex.osdk.db;

import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SKELETON: the records' database comes with the real-time issue.
 */
public class RecordDao {
    private static final RecordDao instance = new RecordDao();

    public static RecordDao getInstance() {
        return instance;
    }

    public Record insertRecord(Record record) {
        return record;
    }

    public void insertItem(RecordItem item) {
    }

    public void deleteRecord(String id) {
    }

    public List<RecordItem> queryItems(String recordId) {
        return new ArrayList<RecordItem>();
    }

    public void updateRecord(Record record) {
    }
}
