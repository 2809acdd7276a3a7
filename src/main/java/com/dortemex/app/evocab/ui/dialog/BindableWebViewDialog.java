/*
 * Binds the web view and progress bar of a WebViewDialog and sets them up once the view exists.
 * onCreate installs this fragment's own notifier as the current one, lets init register the
 * fragment as its listener, then restores the previous notifier. After the view is created,
 * onViewCreated fires the notifier, which calls onViewChanged to look both views up and run
 * setupWebView. The nested builder returns this subclass, carrying the builder's arguments, typed
 * as WebViewDialog.
 */
package com.dortemex.app.evocab.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BindableWebViewDialog extends WebViewDialog
  implements HasViews, OnViewChangedListener {
  private View contentView;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  public BindableWebViewDialog() {
    new HashMap<>();
  }

  private void init(Bundle bundle) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public static WebViewDialogBuilder builder() {
    return new WebViewDialogBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the root and both bound views means internalFindViewById returns null until a new
    // view is created.
    contentView = null;
    webView = null;
    progressBar = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = this.contentView;
    return view == null ? null : view.findViewById(id);
  }

  @Override
  public void onCreate(Bundle bundle) {
    // The swap must wrap init so the registration lands on this fragment's notifier rather than
    // whichever one was current; restoring it afterwards leaves the shared current notifier as it
    // was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    init(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // A view from the parent is preferred, and the dialog_web_view layout is inflated only when
    // the parent returns null; either one becomes the root searched by internalFindViewById.
    contentView = super.onCreateView(inflater, container, bundle);
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.dialog_web_view, container, false);
    }
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews views) {
    webView = (WebView) views.internalFindViewById(R.id.webView);
    progressBar = (ProgressBar) views.internalFindViewById(R.id.progressView);
    setupWebView();
  }

  public static class WebViewDialogBuilder
    extends FragmentBuilder<WebViewDialogBuilder, WebViewDialog> {
    public WebViewDialog build() {
      BindableWebViewDialog dialog = new BindableWebViewDialog();
      dialog.setArguments(args);
      return dialog;
    }
  }
}
