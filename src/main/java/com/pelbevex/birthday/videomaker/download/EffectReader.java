/*
 * Turns a JSON object holding a "data" array into EffectModel items, in array order. Each element
 * needs id, thumbnail and url_video. A missing key, or an id that is not a number, throws
 * JSONException and returns no partial list.
 */
package com.pelbevex.birthday.videomaker.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectReader {
	public static List<EffectModel> getHome(JSONObject jsonObj) throws JSONException {
		List<EffectModel> home = new ArrayList<EffectModel>();
		JSONArray data = jsonObj.getJSONArray(EffectModel.KEY_DATA);
		EffectModel item;
		int len = data.length();
		for (int i = 0; i < len; i++) {
			item = new EffectModel();
			JSONObject dataItem = data.getJSONObject(i);
			item.setId(dataItem.getInt(EffectModel.KEY_ID));
			item.setThumbnail(dataItem.getString(EffectModel.KEY_THUMB));
			item.setUrl_video(dataItem.getString(EffectModel.KEY_VIDEOURL));
			home.add(item);
		}

		return home;
	}


}
