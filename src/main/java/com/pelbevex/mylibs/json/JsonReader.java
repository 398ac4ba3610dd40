/*
 * Turns a parsed response into AdsObject values, kept in array order.
 */
package com.pelbevex.mylibs.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the promoted-apps list: a top-level "data" array of {name, package} entries.
 */
public class JsonReader {

    public static List<AdsObject> getHome(JSONObject jsonObj) throws JSONException {
        List<AdsObject> home = new ArrayList<>();
        // getJSONArray and getString throw when a key is missing, so one bad entry fails the whole
        // list. An empty array gives an empty list.
        JSONArray data = jsonObj.getJSONArray(AdsObject.KEY_DATA);
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            home.add(new AdsObject(item.getString(AdsObject.KEY_NAME), item.getString(AdsObject.KEY_PACKAGE)));
        }
        return home;
    }
}
