/*
 * Reads one top-level field of a JSON object as a string. It returns an empty string when either
 * argument is empty, when the text is "[]", when the field is absent, or when the text does not
 * parse.
 */
package com.calnenex.osdk.network.response;

import com.calnenex.osdk.network.base.JsonReader;
import com.calnenex.osdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValueReader implements JsonReader {

  @Override
  public final String readValue(String fieldName, String all) {
    String value = "";

    if( StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(all) || "[]".equals(all)) {
      return value;
    }

    try {
      JSONObject obj = new JSONObject(all);
      if(obj.has(fieldName)) {
        // getString turns non-string values into text, so a nested object comes back as JSON text
        // that can be read again.
        value = obj.getString(fieldName);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    return value;
  }

}
