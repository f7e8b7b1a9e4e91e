/*
 * Writes one string key/value pair to the default SharedPreferences on a background thread,
 * holding the Context only weakly. If the Context has been collected before doInBackground runs,
 * or anything throws, the error is logged and nothing is stored; the task always returns null.
 */
package com.velvivo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.ref.WeakReference;

class StorageTask extends AsyncTask<String, String, String> {
    private static String TAG = "StorageTask";
    private WeakReference<Context> weakContext;

    private String key;
    private String value;

    public StorageTask(Context context, String _key, String _value) {
        weakContext = new WeakReference<Context>(context);
        key = _key;
        value = _value;
    }

    @Override
    protected String doInBackground(String... uri) {

            try {
                Context context = weakContext.get();
                if (context == null) throw new Exception("Missing context");

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                // apply() queues the disk write without waiting for it, so the task can finish
                // before the value is saved.
                sharedPref.edit().putString(key, value).apply();

            } catch (Exception ex) {
                Log.e(TAG, "storageTask exception:", ex);
            }

        return null;
    }

}
