/*
 * Application subclass (multidex) that, at startup, stores the application context and builds a
 * Handler on the main looper. The Handler sits in a static volatile field so any code can post to
 * the UI thread. It also holds a replaceable ads list and an audio-focus listener whose callback
 * does nothing.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.pelbevex.mylibs.json.AdsObject;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

	/**
	 * Stays null until onCreate runs.
	 */
	public static volatile Handler applicationHandler = null;

	private List<AdsObject> adsList = new ArrayList<>();

	public List<AdsObject> getAdsList() {
		return adsList;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public MyApplication setAdsList(List<AdsObject> adsList) {
		this.adsList = adsList;
		return this;
	}

	public Context applicationContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		applicationContext = getApplicationContext();
		applicationHandler = new Handler(applicationContext.getMainLooper());

	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

}
