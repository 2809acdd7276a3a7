/*
 * Lists GameRecord items, each in a view created by GameRecordItemView.create that receives its
 * position and record when bound.
 */
package com.dortemex.app.evocab.ui.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.entity.GameRecord;
import com.dortemex.app.evocab.ui.view.GameRecordItemBase;
import com.dortemex.app.evocab.ui.view.GameRecordItemView;

public class CategoryListAdapter
  extends BaseListAdapter<GameRecord, CategoryListAdapter.CategoryViewHolder> {
  @Override public void onBindViewHolder(CategoryViewHolder holder, int i) {
    holder.categoryView.bindRecord(i, items.get(i));
  }

  @Override public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return new CategoryViewHolder(
      GameRecordItemView.create(viewGroup.getContext())
    );
  }

  public static class CategoryViewHolder extends RecyclerView.ViewHolder {
    GameRecordItemBase categoryView;
    public CategoryViewHolder(View view) {
      super(view);
      // The view must be a GameRecordItemBase, which onCreateViewHolder relies on
      // GameRecordItemView.create to supply; any other view makes this cast throw
      // ClassCastException.
      categoryView = (GameRecordItemBase) view;
    }
  }
}
