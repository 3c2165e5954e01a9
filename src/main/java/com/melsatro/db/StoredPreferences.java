/*
 * Stores small app settings in the private SharedPreferences file globalPrefs, one key per value.
 * Each setter writes at once and returns this, so calls can be chained. Most setters use commit,
 * which writes synchronously, while setLastPhonePurchase uses apply, which writes in the
 * background. The search model is saved as a Gson JSON string and parsed back into a SearchModel.
 */
package com.melsatro.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatro.entities.SearchModel;
import com.melsatro.utils.DateUtils;
import com.google.gson.Gson;

import java.util.Calendar;

public class StoredPreferences {

	private static String PreferencesName = "globalPrefs";

	private Context _ctx;
	private SharedPreferences _preferences;

	public StoredPreferences(Context context)
	{
		_ctx = context;
		_preferences = _ctx.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	public Calendar getParadasLastUpdate(){
		// With nothing saved, 0 milliseconds is still handed to DateUtils.getDateFromMilis.
		long value = _preferences.getLong("paradasLastUpdate", 0);
		return DateUtils.getDateFromMilis(value);
	}

	public StoredPreferences setParadasLastUpdate(Calendar value){
		_preferences.edit().putLong("paradasLastUpdate", value.getTimeInMillis()).commit();
		return this;
	}

	public boolean getShowOnboarding(){
		// Defaults to true, so onboarding stays enabled until setShowOnboarding(false) is stored.
		return _preferences.getBoolean("showOnboarding", true);
	}

	public StoredPreferences setShowOnboarding(boolean value){
		_preferences.edit().putBoolean("showOnboarding", value).commit();
		return this;
	}

	public String getLastEmailPurchase(){
		return _preferences.getString("lastEmailPurchase", null);
	}

	public StoredPreferences setLastEmailPurchase(String value){
		_preferences.edit().putString("lastEmailPurchase", value).commit();
		return this;
	}

	public StoredPreferences setLastPhonePurchase(String value) {
		_preferences.edit().putString("lastPhonePurchase", value).apply();
		return this;
	}

	public SearchModel getSearchModel(){
		// A null here means nothing was saved, or setSearchModel(null) cleared the key.
		String serialized = _preferences.getString("searchModelId", null);
		if(serialized == null){
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(serialized, SearchModel.class);
	}

	public StoredPreferences setSearchModel(SearchModel value){
		String serialized = null;
		if(value != null){
			Gson gson = new Gson();
			serialized = gson.toJson(value);
		}

		// Putting a null string removes the key from SharedPreferences, so the next getSearchModel
		// returns null.
		_preferences.edit().putString("searchModelId", serialized).commit();
		return this;
	}

	public String getDeviceId(){
		return _preferences.getString("deviceId", null);
	}

	public StoredPreferences setDeviceId(String value){
		_preferences.edit().putString("deviceId", value).commit();
		return this;
	}

	public Boolean isPushRegistered(){
		return _preferences.getBoolean("isPushRegistered", false);
	}

	public StoredPreferences setPushRegistered(Boolean value){
		// value is unboxed for putBoolean, so a null Boolean throws NullPointerException here.
		_preferences.edit().putBoolean("isPushRegistered", value).commit();
		return this;
	}

	public String getPushId(){
		return _preferences.getString("pushId", null);
	}

	public StoredPreferences setPushId(String value){
		_preferences.edit().putString("pushId", value).commit();
		return this;
	}

}
