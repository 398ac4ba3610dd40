/*
 * Loads the effect or frame list once per construction and hands it to IDownloadList. With a
 * connection it fetches JSON on a background AsyncTask and caches the raw text in
 * MySharedPreferences. Without one, it parses the last cached text instead. Effects and frames use
 * separate keys, so their caches never overwrite each other.
 */
package com.pelbevex.birthday.videomaker.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.pelbevex.birthday.videomaker.ultil.ResourceUltil;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.MySharedPreferences;
import com.pelbevex.mylibs.json.GetJSONObject;
import com.pelbevex.mylibs.util.CheckNetworkConnection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtil {
	private IDownloadList mIDownloadList;
	private String TAG = DownloadUtil.class.getSimpleName();
	private String keyDataEffects = "data_Efffect";
	private String keyDataFrames = "data_Frames";
	/**
	 * Set in the constructor before either the task or addEffectLocal reads it.
	 */
	private String keyData = "";
	private List<EffectModel> listData = new ArrayList<EffectModel>();
	private MySharedPreferences mySharedPreferences;

	public DownloadUtil(Activity activity, MySharedPreferences mySharedPreferences, IDownloadList mIDownloadList, boolean isEffects) {
		this.mySharedPreferences = mySharedPreferences;
		this.mIDownloadList = mIDownloadList;
		boolean isInternet = CheckNetworkConnection.isConnectionAvailable(activity);
		if (isEffects) {
			keyData = keyDataEffects;
		} else {
			keyData = keyDataFrames;
		}
		if (isInternet) {
			if (isEffects) {
				new RequestEffectTask(activity).execute(ConfigLibs.json_effect);
			} else {
				new RequestEffectTask(activity).execute(ResourceUltil.json_frames);
			}

		} else {
			addEffectLocal();
		}
	}

	/**
	 * An empty cache or a parse failure produces no callback at all, so the listener may never be
	 * called.
	 */
	private void addEffectLocal() {
		String js = mySharedPreferences.get(keyData, "");
		if (js.length() != 0) {
			List<EffectModel> listData = jsonObjectToEffects(js);
			if (listData != null) {
				this.listData.addAll(listData);
				mIDownloadList.onDownLoadDone(this.listData);
			}
		}
	}

	/**
	 * Returns null, not an empty list, on malformed JSON or missing keys, which addEffectLocal
	 * treats as nothing to report.
	 */
	private List<EffectModel> jsonObjectToEffects(String jsonObjectString) {
		List<EffectModel> listData = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			listData = EffectReader.getHome(jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException jsonObjectToEffects");
		}
		return listData;
	}

	private class RequestEffectTask extends AsyncTask<String, Void, List<EffectModel>> {

		private final WeakReference<Activity> activityWeakRef;
		Throwable error;

		public RequestEffectTask(Activity activity) {
			this.activityWeakRef = new WeakReference<Activity>(activity);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EffectModel> doInBackground(final String... params) {
			List<EffectModel> listData = null;
			JSONObject jsonObject;
			try {
				jsonObject = getJsonObject(params[0]);
				if (jsonObject != null) {
					// The raw JSON is cached before parsing, so a later offline run can rebuild
					// the list from it.
					mySharedPreferences.put(keyData, jsonObject.toString());
					listData = EffectReader.getHome(jsonObject);
				} else {
					Log.e(TAG, "doInBackground :jsonObject = null");
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return listData;
		}


		public JSONObject getJsonObject(String url) {
			JSONObject jsonObject = null;
			try {
				jsonObject = GetJSONObject.getJSONObject(url);
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(List<EffectModel> result) {
			super.onPostExecute(result);
			// Skips every callback once the activity is finishing.
			if (activityWeakRef.get().isFinishing()) {
				return;
			} else {
				if (error != null && error instanceof IOException) {
					addEffectLocal();
				} else if (error != null) {
					addEffectLocal();
				} else {
					if (result != null) {
						// On a fresh instance listData is still empty, so this reaches
						// addEffectLocal. That method reparses the JSON doInBackground just cached
						// and reports that list.
						if (listData.size() != 0) {
							listData.addAll(result);
							mIDownloadList.onDownLoadDone(listData);
						} else {
							addEffectLocal();
						}
					} else {
						addEffectLocal();
					}
				}
			}
		}
	}
}
