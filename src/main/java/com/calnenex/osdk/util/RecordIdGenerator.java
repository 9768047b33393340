package com.calnenex.osdk.util;

/**
 * Record.id is the database row id as text; the device takes it as a long.
 */
public final class RecordIdGenerator {

    public static long toRecordId(String id) {
        return Long.parseLong(id);
    }
}
