/*
 * Subclass of WordListAdapter built through the static create method; its constructor ignores both
 * arguments. Its three uid-based updates are handed to UiThreadExecutor and run on the UI thread,
 * so callers on other threads never touch items or notify the RecyclerView themselves.
 */
package com.dortemex.app.evocab.ui.list;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

/**
 * The overrides wrap each change by uid in a Runnable passed to UiThreadExecutor.runTask;
 * the parent method runs inside it.
 */
public final class WordListAdapterFactory extends WordListAdapter {
  private WordListAdapterFactory(Context context, Object object) {
    init();
  }

  private void init() {
  }

  @Override
  public void removeByUid(final int id) {
    // The id and flag parameters are final so the anonymous Runnable can capture them.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        WordListAdapterFactory.super.removeByUid(id);
      }
    }, 0L);
  }

  @Override
  public void setWordCompleted(final int id, final boolean completed) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        WordListAdapterFactory.super.setWordCompleted(id, completed);
      }
    }, 0L);
  }

  public static WordListAdapterFactory create(Context context, Object object) {
    return new WordListAdapterFactory(context, object);
  }

  @Override
  public void setWordChecked(final int id, final boolean checked) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        WordListAdapterFactory.super.setWordChecked(id, checked);
      }
    }, 0L);
  }
}
