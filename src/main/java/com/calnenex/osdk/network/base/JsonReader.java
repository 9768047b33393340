package com.calnenex.osdk.network.base;

/**
 * Reads one field of a JSON object as text.
 */
public interface JsonReader {
    String readValue(String fieldName, String json);
}
