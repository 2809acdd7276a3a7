/*
 * Shows a URL or an HTML string in a dialog that holds a web view and a progress bar. showUrl
 * stores the address and shows the fragment under a fixed tag. Before onStart, a subclass must
 * assign webView and progressBar and call setupWebView; onStart then loads whatever content is
 * stored.
 */
package com.dortemex.app.evocab.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortemex.app.evocab.commverbs.R;

public class WebViewDialog extends DialogFragment {
  private String url;
  private String html;

  WebView webView;

  ProgressBar progressBar;

  private ProgressWebViewClient webViewClient = new ProgressWebViewClient();

  private WebChromeClient chromeClient = new WebChromeClient();

  @Override
  public void onStart() {
    super.onStart();
    // The two fields are checked separately, so if both are set the HTML load follows the URL
    // load; webView must already be assigned here.
    if (url != null) { webView.loadUrl(url); }
    if (html != null) {
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
  }

  public void showUrl(String url, FragmentManager manager) {
    this.url = url;
    show(manager, "WebViewDialog");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.DialogFragmentTheme);
  }

  /**
   * The progress bar handed to the client here is the one hidden when a page finishes; if it is
   * still null at this point, nothing is hidden.
   */
  void setupWebView() {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(chromeClient);
    webView.requestFocus();
    webViewClient.setProgressBar(progressBar);
  }

  private static class ProgressWebViewClient extends WebViewClient {

      private ProgressBar progress;

      public void setProgressBar(ProgressBar progressBar) {
        this.progress = progressBar;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Stays null until setProgressBar has run with a bound bar.
        if (this.progress != null) {
          this.progress.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
      }
  }

}
