package com.dortemex.app.evocab.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

/**
 * After onViewCreated, a(views) looks up the web and progress views and configures them through
 * setupWebView.
 */
public final class BindableWebViewDialog extends WebViewDialog
  implements g.a.a.c.a_2, g.a.a.f.a_2, g.a.a.f.b_2 {
  private View contentView;
  private final g.a.a.f.c_2 notifier = new g.a.a.f.c_2();

  public BindableWebViewDialog() {
    new HashMap<>();
  }

  private void init(Bundle bundle) {
    g.a.a.f.c_2.a((g.a.a.f.b_2) this);
  }

  public static WebViewDialogBuilder builder() {
    return new WebViewDialogBuilder();
  }

  @Override
  public void R() {
    super.R();
    contentView = null;
    // Drops the view references together with contentView, so the destroyed views are not kept
    // alive.
    webView = null;
    progressBar = null;
  }

  @Override
  public <T extends View> T a(int id) {
    View view = this.contentView;
    return view == null ? null : view.findViewById(id);
  }

  @Override
  public void c(Bundle bundle) {
    // Same swap as in the combo dialog: the returned value is restored after parent creation.
    g.a.a.f.c_2 previousNotifier = g.a.a.f.c_2.a(notifier);
    init(bundle);
    super.c(bundle);
    g.a.a.f.c_2.a(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    contentView = super.onCreateView(inflater, container, bundle);
    if (contentView == null) {
      // Falls back to dialog_web_view when the parent returns no view; attachToRoot false leaves
      // attaching to the fragment.
      contentView = inflater.inflate(R.layout.dialog_web_view, container, false);
    }
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    notifier.a((g.a.a.f.a_2) this);
  }

  @Override
  public void a(g.a.a.f.a_2 views) {
    // a(id) returns null when contentView is unset, and setupWebView would then fail on a null
    // webView.
    webView = (WebView) views.a(R.id.webView);
    progressBar = (ProgressBar) views.a(R.id.progressView);
    setupWebView();
  }

  public static class WebViewDialogBuilder
    extends g.a.a.d.d_2<WebViewDialogBuilder, WebViewDialog> {
    public WebViewDialog a() {
      BindableWebViewDialog dialog = new BindableWebViewDialog();
      dialog.m(a);
      return dialog;
    }
  }
}
