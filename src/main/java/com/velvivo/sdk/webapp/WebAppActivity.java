package com.velvivo.sdk.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvivo.sdk.Localization;
import com.velvivo.sdk.Velvivo;

/**
 * Shows the Velvivo WebApp, the URL its intent carries, in one WebView. The page reaches the SDK
 * through the JavaScript interface named Velvivo.
 */
public class WebAppActivity extends Activity {
  public static final String EXTRA_URL = "com.velvivo.sdk.webapp.URL";

  protected WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Velvivo.reportLoading(true);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Velvivo.reportLoading(false);
      }
    });
    webView.addJavascriptInterface(new WebAppInterface(), "Velvivo");
    setContentView(webView);
    AndroidBug5497Workaround.assistActivity(this);
    webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
  }

  /**
   * Asks before leaving the WebApp.
   */
  @Override
  public void onBackPressed() {
    new AlertDialog.Builder(this)
        .setTitle(Localization.getString(Localization.confirm))
        .setMessage(Localization.getString(Localization.confirm_exit))
        .setPositiveButton(Localization.getString(Localization.yes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            exit();
          }
        })
        .setNegativeButton(Localization.getString(Localization.no), null)
        .show();
  }

  private void exit() {
    finish();
    Velvivo.reportExitWebApp();
  }

  /**
   * What the page calls. WebView calls it on a thread of its own, so the screen is closed on the
   * UI thread.
   */
  public class WebAppInterface {
    @JavascriptInterface
    public void startMatch(final String matchJson) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          finish();
          Velvivo.reportMatchStart(matchJson);
        }
      });
    }

    @JavascriptInterface
    public void exit() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          WebAppActivity.this.exit();
        }
      });
    }

    @JavascriptInterface
    public void doStuff(String stuff) {
      Velvivo.reportDoStuff(stuff);
    }

    @JavascriptInterface
    public void message(String message, String data) {
      Velvivo.reportMessage(message, data);
    }
  }
}
