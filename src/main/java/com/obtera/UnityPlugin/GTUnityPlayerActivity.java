package com.obtera.UnityPlugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

/**
 * Basic extension of UnityPlayerActivity to add the Gametel virtual device (gamepad) support.
 * 
 * You can declare your own android activity base class for the project (in case you have specific
 * activity customization needs) and inherit from GTUnityPlayerActivity.<br>
 * Don't forget to call Super methods in your own activity base class when overriding one of the
 * GTUnityPlayerActivity methods.
 */
public class GTUnityPlayerActivity extends UnityPlayerActivity {

	/**
	 * Created in onCreate, so it is null before super.onCreate of a subclass returns.
	 */
	protected GametelHandler gtHandler; 
	
	/*** LIFE CYCLE ***/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Moves stored prefs from the stock Unity activity scopes into the package-named scope,
		// which this subclass reads.
		copyPlayerPrefs(this, new String[] { "com.unity3d.player.UnityPlayerActivity", "com.unity3d.player.UnityPlayerNativeActivity" });
		gtHandler = new GametelHandler(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume pair stopSession and startSession, so no session runs while the
		// activity is in the background.
		gtHandler.stopSession(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		gtHandler.startSession(); 
	}

	/*** INPUT EVENT HANDLING ***/

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The handler gets the key first. A key it consumes never reaches Unity.
		boolean handled = gtHandler.handleKeyEvent(event);
		if (!handled) {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	/*** PUBLIC API ***/
	public GametelHandler getGametelHandler() {
		return gtHandler; 
	}

	/*** UTILS ***/

	/**
	 * Takes all player prefs we had in our prefs from different activities.
	 * Eg. When we use our own class derived from UnityPlayerActivity, 
	 * all prefs will go to its own prefs scope. 
	 */
	protected static void copyPlayerPrefs(Context context, String[] oldActivityPrefs) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (!prefs.getAll().isEmpty()) // don't override preference if prefs already exists
			return;

		SharedPreferences.Editor editor = prefs.edit();

		for (String activityPrefs : oldActivityPrefs) {
			Map<String, ?> activityAllPrefs = context.getSharedPreferences(activityPrefs, Context.MODE_PRIVATE).getAll();
			if (activityAllPrefs.isEmpty()) // no prefs used
				continue;

			for (Map.Entry<String, ?> entry : activityAllPrefs.entrySet()) {
				Object value = entry.getValue();
				// Only exact Integer, Float and String values are copied. Other types are dropped.
				if (value.getClass() == Integer.class)
					editor.putInt(entry.getKey(), ((Integer) value).intValue());
				else if (value.getClass() == Float.class)
					editor.putFloat(entry.getKey(), ((Float) value).floatValue());
				else if (value.getClass() == String.class)
					editor.putString(entry.getKey(), ((String) value));
			}
			// One editor is committed per source, so for a duplicate key the later scope in the
			// array wins.
			editor.commit();
		}
	}

}
