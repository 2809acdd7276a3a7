/*
 * Shows CategoryWord items in WordListItemView rows, binding each with its position and the
 * current collection type. Near the end of the list it posts a WordsMore event for that type to
 * request more rows. Items are found by category-word uid with linear scans, and removal and the
 * completed and checked flags act on the first matching item and notify RecyclerView. These
 * methods change items directly, without the base class's handler.
 */
package com.dortemex.app.evocab.ui.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ListConstants;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.event.WordsMore;
import com.dortemex.app.evocab.ui.view.WordListItemView;
import com.dortemex.app.evocab.ui.view.WordListItemView_;

import org.greenrobot.eventbus.EventBus;

public class WordListAdapter
  extends BaseListAdapter<CategoryWord, WordListAdapter.WordViewHolder> {
  private ListConstants.CollectionType collectionType;

  private CategoryWord findItemByUid(int uid) {
    for (CategoryWord cw: items) {
      // Returns the first match, so when uids are duplicated only the first item is changed.
      if (uid == cw.getCategoryWordUid()) {
        return cw;
      }
    }
    return null;
  }

  private int indexOfUid(int uid) {
    for (int i = 0; i < items.size(); ++i) {
      if (uid == items.get(i).getCategoryWordUid()) {
        return i;
      }
    }
    return -1;
  }

  public void setCollectionType(ListConstants.CollectionType collectionType) {
    this.collectionType = collectionType;
  }

  public void removeByUid(int uid) {
    int i = indexOfUid(uid);
    // An unknown uid gives -1 and leaves the list untouched.
    if (i > -1) {
      notifyItemRemoved(i);
      items.remove(i);
    }
  }

  @Override public void onBindViewHolder(WordViewHolder holder, int i) {
    // Ask for more words when 15 items are left to show.
    if (i == getItemCount() - 15) {
      // For example, with 100 items this fires when position 85 is bound, and again each time that
      // row is rebound; with fewer than 15 items the target is negative and it never fires.
      EventBus.getDefault().post(new WordsMore(collectionType));
    }
    holder.wordView.bind(i, collectionType, items.get(i));
  }

  @Override public WordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return new WordViewHolder(
      WordListItemView_.build(viewGroup.getContext())
    );
  }

  public static class WordViewHolder extends RecyclerView.ViewHolder {
    WordListItemView wordView;
    public WordViewHolder(View view) {
      super(view);
      wordView = (WordListItemView) view;
    }
  }

  public void setWordCompleted(int uid, boolean isCompleted) {
    CategoryWord w = findItemByUid(uid);
    if (w != null) {
      w.getWord().setCompleted(isCompleted);
      int idx = indexOfUid(uid);
      if (idx > -1) {
        // setWordCompleted refreshes only the matching row, while setWordChecked below redraws
        // every row.
        notifyItemChanged(idx);
      }
    }
  }

  public void setWordChecked(int uid, boolean isChecked) {
    CategoryWord w = findItemByUid(uid);
    if (w != null) {
      w.getWord().setChecked(isChecked);
      notifyDataSetChanged();
    }
  }
}
