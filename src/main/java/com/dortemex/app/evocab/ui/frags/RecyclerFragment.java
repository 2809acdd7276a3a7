/*
 * Shared base for grid lists: it holds the view, adapter, data source and column count that
 * subclasses fill in.
 */
package com.dortemex.app.evocab.ui.frags;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.ui.list.CategoryListAdapter;

public class RecyclerFragment extends Fragment {

    RecyclerView recyclerView;
    CategoryListAdapter adapter;
    GameState dataSource;

    int columnCount;

    /**
     * All four fields must be set first. The method lays out the grid vertically with columnCount
     * spans, then loads the history list into the adapter.
     */
    void setupRecyclerView() {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.replaceItems(dataSource.getHistories());
    }
}
