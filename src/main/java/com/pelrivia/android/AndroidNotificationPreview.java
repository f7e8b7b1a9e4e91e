/*
 * Shows a WebView inside a rounded, white, partly transparent popup at the top of the activity.
 * The constructor wraps the WebView, builds the popup and registers a configuration-change
 * receiver, and SetSizeSettings supplies the size fractions. StartLoadingAnimation then shows the
 * popup as a thin bar that grows sideways and reports its geometry to native code;
 * ShowWithAnimation expands it to full height with a fade-in. Close hides the popup, while Delete
 * also unregisters the receiver and stops native callbacks. The container geometry fields are
 * written by UpdateContainerLayout and read by the show and orientation paths, and
 * isLoadingAnimationPlaying chooses the vertical position.
 */
package com.pelrivia.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AndroidNotificationPreview {
    float containerWidth;
    float containerHeight;
    float screenWidth;
    float screenHeight;
    float containerX;
    float containerY;

    boolean isLoadingAnimationPlaying;

    private final Activity currentActivity;
    private RoundedFrameLayout containerView;
    private PopupWindow popupWindow;
    NotificationSettings settings;

    private OrientationChangeReceiver orientationChangeReceiver;

    /**
     * Non-zero while native callbacks may be made; Delete sets it to 0 so later
     * StartLoadingAnimation calls skip OnShown, and volatile makes that write visible across
     * threads.
     */
    private volatile long peer;

    public native void OnShown(int x, int y, int w, int h);
    public native void OnReceivedError(String msg);
    public native void OnEvaluateJavascriptResult(String msg);

    public AndroidNotificationPreview(
            final Activity activity,
            long peer,
            WebView in_webView,
            int previewShowTime,
            float opaque,
            float cornerRadius,
            float animationTime,
            float loadingBarHeightScale
    ) {
        this.currentActivity = activity;
        // settings must exist before the RoundedFrameLayout below is built, because its init reads
        // settings.CornerRadius.
        this.settings = new NotificationSettings();
        this.peer = peer;

        settings.PreviewShowTime = previewShowTime;
        settings.Opaque = opaque;
        settings.CornerRadius = cornerRadius;
        settings.AnimationTime = animationTime;
        settings.LoadingBarHeightScale = loadingBarHeightScale;

        containerView = new RoundedFrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.addView(in_webView, layoutParams);

        popupWindow = new PopupWindow(containerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(GetTransparentColor());
        drawable.setCornerRadius(settings.CornerRadius * density);

        containerView.setBackground(drawable);

        // Any configuration change, not only rotation, recomputes the layout and resizes the
        // showing popup; while the loading bar plays it stays at y 0, otherwise at containerY, and
        // the final true forces the update.
        orientationChangeReceiver = new OrientationChangeReceiver(new OrientationChangeListener() {
            @Override
            public void onOrientationChanged(int newOrientation) {
                UpdateContainerLayout();
                if (popupWindow != null) {
                    popupWindow.update(0, isLoadingAnimationPlaying ? 0 : (int) containerY, (int) containerWidth, (int) containerHeight, true);
                }
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        // Stays registered on the activity until Delete unregisters it; Close leaves it in place.
        activity.registerReceiver(orientationChangeReceiver, filter);

        isLoadingAnimationPlaying = false;
    }

    /**
     * Values are fractions of the screen size, since UpdateContainerLayout multiplies them by
     * pixel dimensions. Until this is called they are 0, giving a zero-sized container.
     */
    public void SetSizeSettings(
            float portraitWidth,
            float portraitHeight,
            float landscapeWidth,
            float landscapeHeight
    ) {
        settings.PortraitWidth = portraitWidth;
        settings.PortraitHeight = portraitHeight;
        settings.LandscapeWidth = landscapeWidth;
        settings.LandscapeHeight = landscapeHeight;
    }

    /**
     * Example, portrait 1080x2400 with PortraitWidth 0.9 and PortraitHeight 0.2: width 972, height
     * 480, x (1080-972)/2 = 54, y -480. In landscape, x also shifts right by the navigation bar
     * height.
     */
    void UpdateContainerLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        float containerWidthPercent = settings.LandscapeWidth;
        float containerHeightPercent = settings.LandscapeHeight;
        float x_offset = 0;

        if (currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            x_offset = 0;
            containerWidthPercent = settings.PortraitWidth;
            containerHeightPercent = settings.PortraitHeight;
        } else {
            x_offset = GetNavigationBarHeight(currentActivity);
        }

        containerWidth = containerWidthPercent * screenWidth;
        containerHeight = containerHeightPercent * screenHeight;

        containerX = (screenWidth - containerWidth) / 2 + x_offset;
        containerY = -containerHeight;
    }

    /**
     * Must run before ShowWithAnimation, which reuses the geometry computed here.
     */
    void StartLoadingAnimation() {
        UpdateContainerLayout();

        isLoadingAnimationPlaying = true;

        // Set PopupWindow Position and Size
        popupWindow.setClippingEnabled(false);
        popupWindow.update(0, 0, (int) containerWidth, (int) containerHeight);
        popupWindow.showAtLocation(currentActivity.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        // Scales X from 0 to 1 while Y stays at LoadingBarHeightScale, so the bar grows from the
        // left edge over PreviewShowTime milliseconds; fillAfter keeps the full width once it
        // ends.
        ScaleAnimation animation = new ScaleAnimation(0, 1, settings.LoadingBarHeightScale, settings.LoadingBarHeightScale);
        animation.setDuration(settings.PreviewShowTime);
        animation.setFillAfter(true);

        // Set animation
        containerView.startAnimation(animation);

        if (peer != 0) {
            // y is sent as 0 because the popup is shown at the top with no offset.
            OnShown((int)containerX, 0 , (int) containerWidth, (int) containerHeight);
        }
    }

    /**
     * Only dismisses the popup; the receiver and peer remain, so the popup can be shown again.
     */
    void Close() {
        isLoadingAnimationPlaying = false;

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    void ShowWithAnimation() {
        // Removes the filled-after loading animation so the explicit scale values below take
        // effect.
        containerView.clearAnimation();
        isLoadingAnimationPlaying = false;
        popupWindow.setClippingEnabled(true);
        popupWindow.update(0, (int) containerY, (int) containerWidth, (int) containerHeight);

        // Add scale animation
        containerView.setScaleX(1f);
        containerView.setScaleY(settings.LoadingBarHeightScale);
        containerView.setAlpha(0f);

        // AnimationTime is in seconds, so 0.3 gives a 300 ms expansion from the bar height to full
        // height with alpha 0 to 1.
        containerView.animate().scaleY(1f).alpha(1f)
                .setDuration((long) (settings.AnimationTime * 1000)).start();
    }

    private int GetTransparentColor() {
        // Example: Opaque 0.5 gives round(127.5) = 128 alpha on white.
        int alpha = Math.round(settings.Opaque * 255);
        int red = 255;
        int green = 255;
        int blue = 255;
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Non-static inner class, so init can read the outer settings when the view is built.
     */
    private class RoundedFrameLayout extends FrameLayout {
        private float cornerRadius;
        private Path clipPath;
        public RoundedFrameLayout(Context context) {
            super(context);
            init(context);
        }
        public RoundedFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;

            cornerRadius = (int)settings.CornerRadius * density;

            clipPath = new Path();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Rebuilt on every size change so the clip always matches the current bounds and the
            // background drawable's rounded corners.
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
            clipPath.close();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Save and restore keep the rounded clip limited to drawing the children, such as the
            // WebView.
            final int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Each touch is passed to DetectTouchUtils.viewOnTouch before normal dispatch, and the
            // event is not consumed there.
            DetectTouchUtils.viewOnTouch("com.pelrivia", this, ev);
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Filled by the constructor and SetSizeSettings; size fields are screen fractions,
     * PreviewShowTime is milliseconds and AnimationTime is seconds.
     */
    private class NotificationSettings {
        public float PortraitWidth;
        public float PortraitHeight;
        public float LandscapeWidth;
        public float LandscapeHeight;
        public int PreviewShowTime;
        public float Opaque;
        public float CornerRadius;
        public String PreviewScript;
        public float AnimationTime;
        public float LoadingBarHeightScale;
    }

    public class OrientationChangeReceiver extends BroadcastReceiver {
        private OrientationChangeListener listener;

        public OrientationChangeReceiver(OrientationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Configuration config = context.getResources().getConfiguration();
            listener.onOrientationChanged(config.orientation);
        }
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int newOrientation);
    }

    void Delete() {
        peer = 0; // Obnoviť peer na 0

        // A failure in either release step is logged and not rethrown; a field is cleared only
        // after its own step succeeds, so a repeat call is skipped only for the parts already
        // released.
        try {
            // Odregistrovať orientation receiver, ak existuje
            if (orientationChangeReceiver != null) {
                currentActivity.unregisterReceiver(orientationChangeReceiver);
                orientationChangeReceiver = null;
            }

            // Uvoľniť popupWindow
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            Log.e("AndroidNotificationPreview", "Error during Delete: " + e.getMessage());
        }
    }


    /**
     * getIdentifier returns 0 when the system dimension is absent, so the method then returns 0
     * and adds no landscape offset.
     */
    public int GetNavigationBarHeight(Context context) {
        int result = 0;

        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
