/*
 * Application class used as the shared access point: instance() casts any context's application
 * context to it, and the getters lazily create one Api and one Cache for the application. The
 * current user is kept as a string under "global_user" in database-backed preferences. The OCR
 * manager is built on first request: the engine and its asset license are loaded once, then
 * English plus simplified Chinese full recognition is configured.
 */
package com.rentarex.client;

import android.app.Application;
import android.content.Context;

import com.mitavik.mobile.ocr4.AssetDataSource;
import com.mitavik.mobile.ocr4.DataSource;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.FileLicense;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.rentarex.client.model.User;
import com.rentarex.client.protocol.Api;
import com.rentarex.client.util.Log;
import com.pelrarel.statistics.Statistics;
import com.brisanix.dbpreferences.DatabaseBasedSharedPreferences;
import com.zalbevo.cache.Cache;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class Qishi extends Application {
	private Cache mCache = null;
	private Api mApi = null;
	private boolean mOcrInited = false;
	RecognitionManager mRecognitionManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Statistics.init(this);
		Statistics.onError();
	}

	public static Qishi instance(Context ctx) {
		// Throws ClassCastException if the application object is not this class.
		return (Qishi) ctx.getApplicationContext();
	}

	public Api getApi() {
		if (mApi == null) {
			mApi = new Api(getApplicationContext());
		}

		return mApi;
	}

	public Cache getCache() {
		if (mCache == null) {
			mCache = new Cache(getApplicationContext());
		}
		return mCache;
	}

	public User getMe() {
		DatabaseBasedSharedPreferences prefs = new DatabaseBasedSharedPreferences(this);
		String str = prefs.getString("global_user", null);
		User user = User.fromString(str);
		// When nothing is stored or the value cannot be turned into a User, a fresh User is
		// returned, so callers never get null here.
		if(user == null ){
			return new User();
		}
		return user;
	}

	public void setUser(User user) {
		DatabaseBasedSharedPreferences prefs = new DatabaseBasedSharedPreferences(this);
		prefs.putString("global_user", user.toString());
	}

	 
	public RecognitionManager getOcrManager() {
		// The engine is set up before Engine.getInstance() is used below.
		if(!mOcrInited ){
			initOcrEngine();
		}
		
		if(mRecognitionManager == null ){
			Set<RecognitionLanguage> languages = EnumSet.noneOf(RecognitionLanguage.class);
			languages.add(RecognitionLanguage.English);
			languages.add(RecognitionLanguage.ChineseSimplified);
			RecognitionConfiguration recognitionConfiguration = new RecognitionConfiguration();
			
			// image processing option flags
			int imageProcessingOptions = 66;
			recognitionConfiguration.setImageProcessingOptions(imageProcessingOptions);
			
			recognitionConfiguration.setRecognitionMode(RecognitionConfiguration.RecognitionMode.FULL);
			recognitionConfiguration.setRecognitionLanguages(languages);
			recognitionConfiguration.setImageResolution(0);
			mRecognitionManager = Engine.getInstance().getRecognitionManager(recognitionConfiguration);
		}
		return mRecognitionManager;
	}
	private void initOcrEngine() {
		Log.v("load ocr engine license");
		DataSource assetDataSrouce = new AssetDataSource(getAssets());
		List<DataSource> dataSources = new ArrayList<DataSource>();
		dataSources.add(assetDataSrouce);

		Engine.loadNativeLibrary();

		try {
			Engine.createInstance(dataSources, new FileLicense(assetDataSrouce, "license", "com.rentarex.client"),
					new Engine.DataFilesExtensions(".mp3", ".mp3", ".mp3"));
		} catch (Exception e) {
			Log.v("License not loaded: " + e.toString());
		}
		    // The flag is set even when license loading throws, so engine setup is tried only once
		    // for the application's lifetime.
		    mOcrInited = true;
		Log.v("License loaded");
	}
	
	 
}
