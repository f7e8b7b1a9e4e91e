package com.velvivo.sdk.webapp;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

//To use this class, simply invoke assistActivity() as follows:

//AndroidBug5497Workaround.assistActivity(this);

//Now, whenever the height of an activity’s content area changes (e.g., when a soft keyboard is displayed),
//your activity’s top-level layout will be resized to shrink to accommodate the content area’s new height.

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private static final String TAG = "AndroidBug5497Workaround";

    /**
     * Only the latest instance is kept, weakly, so that it goes with its activity's views. Each
     * assistActivity call replaces it, and forceResizeChildOfContent acts on that one.
     */
    private static WeakReference<AndroidBug5497Workaround> instance = new WeakReference<>(null);

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * The activity's content view must already be set, or getChildAt(0) returns null.
     */
    public static void assistActivity (Activity activity) {
        instance = new WeakReference<>(new AndroidBug5497Workaround(activity));
    }

    public static void forceResizeChildOfContent() {
        AndroidBug5497Workaround workaround = instance.get();
        if (workaround != null) {
            workaround.possiblyResizeChildOfContent(true);
        }
    }

    private AndroidBug5497Workaround(Activity activity) {
        // The casts assume android.R.id.content is a FrameLayout and its first child has
        // FrameLayout.LayoutParams.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(false);
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();

    }

    private void possiblyResizeChildOfContent(boolean force) {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always resizes. A forced call
        // resizes even when the height is unchanged.
        if (usableHeightNow != usableHeightPrevious || force) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it covers over a quarter of the root. For example,
            // root 1920 and visible 1000 give a difference of 920 > 480, so the height becomes
            // 1000. Visible 1800 gives 120, so the height resets to 1920.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // The height of the window's visible frame, which shrinks while the soft keyboard covers
        // part of it.
        return (r.bottom - r.top);
    }
}
