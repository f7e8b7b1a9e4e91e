/*
 * Reads the file at sourceDir through AppUtils.md5 on a background thread and saves the returned
 * string in the default shared preferences under key. The context is held only weakly, so if it
 * has been collected before the hash is ready, nothing is saved and the failure is just logged.
 */
package com.velvivo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

/**
 * @hide
 */
class CalcTask extends AsyncTask<String, String, String> {
  private static String TAG = "StorageTask";
  private String key;
  private String sourceDir;
  private WeakReference<Context> weakContext;

  public CalcTask(Context context,
                  String sourceDir,
                  String key) {
    this.weakContext = new WeakReference<>(context);
    this.key = key;
    this.sourceDir = sourceDir;
  }

  @Override
  protected String doInBackground(String... params) {
    try {
      String md5Hash = AppUtils.md5(new FileInputStream(sourceDir));
      Context context = weakContext.get();

      if (context != null) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, md5Hash).apply();
      }
      else {
        throw new Exception("Missing context");
      }

    }
    catch (Exception e) {
      // Any failure, including a missing file or the lost context, ends up here and is only
      // logged, so the task never reports an error to its caller.
      Log.e(TAG, "calcTask exception:", e);
    }

    // The result is always null, so the hash is available only through the saved preference.
    return null;
  }
}
