/*
 * Creates a CategoryListAdapter subclass through the static create method; the constructor ignores
 * both arguments and runs an empty init.
 */
package com.dortemex.app.evocab.ui.list;

import android.content.Context;

public final class CategoryListAdapterFactory extends CategoryListAdapter {
  private CategoryListAdapterFactory(Context context, Object object) {
    init();
  }

  private void init() {
  }

  public static CategoryListAdapterFactory create(Context context, Object object) {
    return new CategoryListAdapterFactory(context, object);
  }
}
