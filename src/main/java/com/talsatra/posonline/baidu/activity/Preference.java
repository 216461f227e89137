/*
 * Settings screen that loads the preference XML and reacts to four keys as they change. Satellite,
 * page size and update time are copied into static fields that other classes read. The service
 * address is normalised and saved to a separate private preferences file.
 */
package com.talsatra.posonline.baidu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.R;

public class Preference extends PreferenceActivity implements
		android.preference.Preference.OnPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		// Listeners are attached only after addPreferencesFromResource, because findPreference
		// finds these keys only once the XML has been loaded.
		findPreference("USE_SATELLITE").setOnPreferenceChangeListener(this);
		findPreference("PAGE_SIZE").setOnPreferenceChangeListener(this);
		findPreference("UPDATE_TIME").setOnPreferenceChangeListener(this);
		findPreference("GONGZHONG_SERVICE").setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
		SharedPreferences sp;
		SharedPreferences.Editor editor;

		String key = preference.getKey();
		if (key.equals("USE_SATELLITE")) {
			ShowInMap.mSatellite = (Boolean) newValue;

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			boolean bValue = sp.getBoolean("USE_SATELLITE", false);
			sp.edit().putBoolean("USE_SATELLITE", bValue);
		} else if (key.equals("PAGE_SIZE")) {
			// The preference delivers a string, so it is parsed here; a non-numeric value throws
			// NumberFormatException.
			PosOnline.mPageSize = Integer.parseInt((String) newValue);
		} else if (key.equals("UPDATE_TIME")) {
			PosOnline.mUpdateTime = Integer.parseInt((String) newValue);
		} else if (key.equals("GONGZHONG_SERVICE")) {

			String temp = String.valueOf((String) newValue);
			if (!temp.startsWith("http://") && !temp.startsWith("https://")) {
				temp = "http://" + temp;
			}
			if (!temp.endsWith("/")) {
				temp = temp + "/";
			}

			sp = getSharedPreferences("SERVICE_ADDRESS",
					Context.MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("GONGZHONG_SERVICE", temp);// 公众监管服务器

			editor.commit();
		}

		// Returning true accepts the change, so the framework also stores newValue under this key
		// in the default preferences.
		return true;
	}
}
