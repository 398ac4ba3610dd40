/*
 * Shows a splash screen while it loads the list of ads, then opens MainActivity after a one-second
 * delay. When a network connection is available, RequestImgTask fetches JSON from
 * ConfigLibs.urlAds in the background, caches the raw text in shared preferences under keyData,
 * parses it with JsonReader.getHome and gives the list to MyApplication. When there is no
 * connection, or the fetch yields no usable list, addAdsLocal parses the cached JSON instead.
 * adsList is shared by the background task and the UI-thread callbacks, and every path ends in
 * startMainActivity.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.MySharedPreferences;
import com.pelbevex.mylibs.json.AdsObject;
import com.pelbevex.mylibs.json.GetJSONObject;
import com.pelbevex.mylibs.json.JsonReader;
import com.pelbevex.mylibs.loadindicator.AVLoadingIndicatorView;
import com.pelbevex.mylibs.util.CheckNetworkConnection;
import com.pelbevex.mylibs.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseAppCompat {

    private static final String TAG                 = SplashActivity.class.getSimpleName();
    /**
     * Latest parsed ad list. doInBackground, onPostExecute and addAdsLocal all overwrite it, and
     * it starts as an empty list.
     */
    private              List<AdsObject>   adsList  = new ArrayList<>();
    /**
     * Preference key for the fetched JSON text. doInBackground writes to it and addAdsLocal reads
     * it back.
     */
    private              String            keyData  = "data_AdsApp";
    private              MyApplication     application;
    private              MySharedPreferences mySharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        application = (MyApplication) getApplicationContext();
        // Hide logger
        Logger.IS_SHOW_LOG = false;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AVLoadingIndicatorView avi = findViewById(R.id.avloadingIndicatorView);
        if (avi != null) {
            avi.setmIndicatorId(Config.styleLoadingSplash);
        }

        // This must be created before either path below runs, because both the task and
        // addAdsLocal use it.
        mySharedPreferences = new MySharedPreferences(this);
        // load ads
        if (CheckNetworkConnection.isConnectionAvailable(SplashActivity.this)) {
            new RequestImgTask(this).execute(ConfigLibs.urlAds);
        } else {
            addAdsLocal();

        }

    }

    private void addAdsLocal() {
        // An empty default means nothing has been cached yet. In that case the application's list
        // is left untouched and only navigation happens.
        String jsonLocal = mySharedPreferences.get(keyData, "");
        if (jsonLocal.length() != 0) {
            adsList = jsonObjectToObjectAds(jsonLocal);
            application.setAdsList(adsList);
        }
        // This runs whether or not cached data existed, so the offline and fallback paths still
        // leave the splash screen.
        startMainActivity();
    }

    private void startMainActivity() {

        // new Handler() binds to the looper of the thread that creates it. Posting to the UI
        // thread first makes the delayed launch run on the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // This method will be executed once the timer is over
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        SplashActivity.this.startActivity(intent);
                        // Finishing the activity removes the splash from the back stack, so Back
                        // from MainActivity does not return here.
                        SplashActivity.this.finish();
                    }
                }, 1000);
            }
        });
    }

    private List<AdsObject> jsonObjectToObjectAds(String jsonAds) {
        try {
            // JsonReader
            JSONObject jsonObject = new JSONObject(jsonAds);
            return JsonReader.getHome(jsonObject);
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException jsonObjectToObjectAds");
            // For malformed cached JSON this returns null, and addAdsLocal passes that null on to
            // setAdsList as it is.
            return null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private class RequestImgTask extends AsyncTask<String, Void, List<AdsObject>> {
        /**
         * The task holds the activity only weakly, so a pending download does not keep a closed
         * screen in memory.
         */
        private final WeakReference<Activity> activityWeakRef;
        Throwable error;

        public RequestImgTask(Activity activity) {
            activityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdsObject> doInBackground(String... urls) {
            JSONObject jsonObject;

            try {
                jsonObject = getJsonObject(urls[0]);
                if (jsonObject != null) {
                    // The raw JSON is stored before it is parsed, so a later offline launch can
                    // rebuild the list from it.
                    mySharedPreferences.put(keyData, jsonObject.toString());
                    adsList = JsonReader.getHome(jsonObject);


                } else Logger.e(TAG, "doInBackground :jsonObject = null");
            } catch (Exception t) {
                t.printStackTrace();
            }
            // If the fetch or parse fails, this returns whatever adsList already held. On a first
            // run that is the initial empty list, which onPostExecute treats as "no ads" and
            // answers with the cache.
            return adsList;
        }


        public JSONObject getJsonObject(String url) {
            JSONObject obj = null;
            try {
                // Any fetch exception is logged and turned into a null return, which
                // doInBackground treats as "no data".
                obj = GetJSONObject.getJSONObject(url);
            } catch (Exception e) {
                Logger.e(TAG, "" + e.getMessage());
            }
            return obj;
        }

        @Override
        protected void onPostExecute(List<AdsObject> result) {
            super.onPostExecute(result);
            // get a reference to the activity if it is still there
            Activity activity = activityWeakRef.get();
            // Stop here if the splash is already closing, so MainActivity is not started a second
            // time.
            if (activity.isFinishing()) return;
            if (error != null && error instanceof IOException) {
                Logger.e(TAG, "Lỗi Timeout");
                addAdsLocal();
            } else if (error != null) {
                Logger.e(TAG, "Lỗi Null erroe");
                addAdsLocal();
            } else {
                adsList = result;
                if (result != null) {

                    // A non-null but empty list falls back to the cached copy instead of
                    // publishing an empty list.
                    if (adsList.size() != 0) {
                        application.setAdsList(adsList);
                        // Start main activity
                        startMainActivity();

                    } else {
                        //ketqua rong
                        Logger.e(TAG, "Lỗi không có ads");
                        addAdsLocal();
                    }

                } else {
                    Logger.e(TAG, "Lỗi result = null");
                    addAdsLocal();
                }
            }

        }
    }
}
