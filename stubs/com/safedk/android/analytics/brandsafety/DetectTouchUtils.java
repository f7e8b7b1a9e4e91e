package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SafeDK ad analytics, which can't be had here: it takes each touch and records
 * nothing.
 */
public class DetectTouchUtils {

  public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
  }
}
