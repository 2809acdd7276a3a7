/*
 * Shows word search results in a staggered grid. search asks the repository for words matching the
 * query and passes the result to showResults, which replaces the adapter contents and scrolls back
 * to the top. WordCheck events update the check mark of a matching result. The adapter,
 * repository, span count and recycler view must be set before setupRecyclerView, applySearchMode
 * or onEvent run.
 */
package com.dortemex.app.evocab.ui.frags;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.event.WordCheck;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.list.WordListAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collection;

public class SearchResultFragment extends Fragment {
    WordRepository searchRepository;

    WordListAdapter resultAdapter;

    int spanCount;

    RecyclerView recyclerView;

    void showResults(Collection<CategoryWord> words) {
        resultAdapter.replaceItems(words);

        // The adapter is updated even without a view; scrolling happens only when the recycler
        // view exists.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void search(String query) {
        // With no repository, a search does nothing.
        if (searchRepository != null) {
            searchRepository.loadWords(query, new Callback<Collection<CategoryWord>>() {
                @Override
                public void onSuccess(Collection<CategoryWord> result) {
                    showResults(result);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    void applySearchMode() {
        resultAdapter.setCollectionType(CollectionType.SEARCH);
    }

    void setupRecyclerView() {
        StaggeredGridLayoutManager layoutManager;
        // spanCount columns, laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultAdapter);
    }

    public void refreshAdapter() {
        if (resultAdapter != null) {
            resultAdapter.clearItems();
        }
    }

    @Subscribe
    public void onEvent(WordCheck checkEvent) {
        // Only events whose domain value is true change the adapter; all others are ignored.
        if (checkEvent.getEventDomain().getValue()) {
            resultAdapter.setWordChecked(checkEvent.getCategoryWordUid(), checkEvent.isChecked());
        }
    }
}
