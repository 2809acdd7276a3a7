/*
 * Holds a RecyclerView adapter's items and changes them through a handler on the main looper.
 * Callers on any thread can queue a replace, clear or append, and each change runs in posting
 * order together with its notify call.
 */
package com.dortemex.app.evocab.ui.list;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<M, VH extends RecyclerView.ViewHolder>
  extends RecyclerView.Adapter<VH> {
  protected final List<M> items = new ArrayList<>();

  // List changes are applied on the main thread.
  private Handler handler = new Handler(Looper.getMainLooper());

  @Override public int getItemCount() { return items.size(); }

  public void replaceItems(Collection<M> list) {
    handler.post(() -> {
      items.clear();
      if (list != null) {
        items.addAll(list);
      }
      notifyDataSetChanged();
    });
  }

  public void clearItems() {
    handler.post(() -> { items.clear(); notifyDataSetChanged(); });
  }

  public void appendItems(Collection<M> list) {
    handler.post(() -> {
      if (list != null) {
        int s = items.size();
        items.addAll(list);
        // For example, 10 existing items plus 5 new ones notifies an insertion at positions 10 to
        // 14; a null list adds nothing and notifies nothing.
        notifyItemRangeInserted(s, list.size());
      }
    });
  }
}
