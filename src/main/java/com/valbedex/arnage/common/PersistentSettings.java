/*
 * Stores strings and JSON arrays in a named, private SharedPreferences file that is opened on
 * first use. Arrays are saved as their JSON text through setString and parsed back through
 * getString; each write uses commit, which writes synchronously.
 */
package com.valbedex.arnage.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class PersistentSettings
{
	private Context mContext;
	private String mName;
	private SharedPreferences mSettings;

	public PersistentSettings(Context context, String name)
	{
		mContext = context;
		mName = name;
	}

	public synchronized void delete(String key)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.remove(key);
		editor.commit();

	}

	public JSONArray getObjects(String key)
	{
		String data = getString(key, null);

		try
		{
			// A missing key and stored text that does not parse as a JSON array both give an empty
			// array rather than an exception.
			return ((data != null) ? new JSONArray(data) : new JSONArray());
		}
		catch(JSONException e)
		{
			return new JSONArray();
		}

	}

	protected SharedPreferences getSettings()
	{
		// Opened lazily, so the Context given to the constructor must still be usable on the first
		// read or write.
		if(mSettings == null)
		{
			mSettings = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
		}
		return mSettings;
	}

	public synchronized String getString(String key, String defaultValue)
	{
		return getSettings().getString(key, defaultValue);
	}

	public void setObjects(String key, JSONArray objs)
	{
		setString(key, objs.toString());
	}

	public synchronized void setString(String key, String value)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(key, value);
		editor.commit();
	}
}
