/*
 * Shows one collection of words as a paged, swipe-to-refresh grid, with a label giving the current
 * and total counts. WordsReload or a swipe refresh loads the first page through showPage, which
 * stores it in currentPage. WordsMore then appends the following page from there. Each check or
 * complete event patches or reloads the list and then refreshes the counts through loadPage. A
 * subclass fills the fields: the arguments and column counts before onCreate, and the view fields
 * before setupList. Data arrives through Callback objects, so view updates check the view fields
 * for null.
 */
package com.dortemex.app.evocab.ui.frags;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ListConstants.CountFormatter;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Lesson;
import com.dortemex.app.evocab.event.WordCheck;
import com.dortemex.app.evocab.event.WordComplete;
import com.dortemex.app.evocab.event.WordsMore;
import com.dortemex.app.evocab.event.WordsReload;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.list.WordListAdapter;

import org.greenrobot.eventbus.Subscribe;

public class VocabListFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView stateView;

    int completedColumnCount;
    int uncompletedColumnCount;
    int checkColumnCount;

    WordListAdapter adapter;
    WordRepository dataSource;

    /**
     * type stays LEARNING until readArguments replaces it with the collection type from the
     * arguments.
     */
    private CollectionType type = CollectionType.LEARNING;
    /**
     * currentPage is the last page loaded. WordsMore reads it to see whether more pages exist and
     * uses it as the starting point for the next load.
     */
    private Lesson currentPage;

    void setupList() {
        // Checked takes priority over completed. A type that reports both uses checkColumnCount,
        // and a type that reports neither uses uncompletedColumnCount.
        int columnCount = uncompletedColumnCount;
        if (type.isChecked()) {
            columnCount = checkColumnCount;
        } else if (type.isCompleted()) {
            columnCount = completedColumnCount;
        }

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                columnCount, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.green,
                R.color.blue, R.color.yellow);
        // Only the counts are loaded here. List items arrive through WordsReload or a swipe
        // refresh.
        loadPage();
    }

    void readArguments() {
        type = (CollectionType) getArguments()
                .getSerializable("type");
        adapter.setCollectionType(type);
    }

    private void loadPage() {
        dataSource.loadWordCounts(type, new Callback<CategoryWord.ProgressState>() {
            @Override
            public void onSuccess(CategoryWord.ProgressState data) {
                showState(data);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    @Subscribe
    public void onEvent(WordsMore event) {
        // The event is ignored unless it targets this fragment's collection type and the last page
        // reported that more exist.
        if (dataSource != null && type == event.getCollectionType() && currentPage.isHasMore()) {
            dataSource.loadLessons(currentPage, type, new Callback<Lesson>() {
                @Override
                public void onSuccess(Lesson data) {
                    // Storing the new page moves the cursor on, so the next WordsMore continues
                    // after it.
                    currentPage = data;
                    adapter.appendItems(data.getContent());
                }
            });
        }
    }

    void showState(CategoryWord.ProgressState data) {
        if (stateView != null) {
            // The label_state format is filled with the formatted current and total counts. This
            // step is skipped once the view is gone.
            stateView.setText(String.format(getContext().getString(R.string.label_state),
                    CountFormatter.format(data.getCurrent()),
                    CountFormatter.format(data.getTotal())));
        }
    }

    @Subscribe
    public void onEvent(WordsReload event) {
        if (dataSource != null) {
            // A fresh Lesson makes the load start from the first page, and showPage then replaces
            // the whole list.
            dataSource.loadLessons(new Lesson(), type, new Callback<Lesson>() {
                @Override
                public void onSuccess(Lesson data) {
                    showPage(data);
                }
            });
        }
    }

    void showPage(Lesson lesson) {
        currentPage = lesson;
        // The list is replaced, not appended, and then scrolled back to the first item.
        adapter.replaceItems(lesson.getContent());

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The counts are reloaded after every page replacement.
        loadPage();
    }

    /**
     * The event handlers below also call this listener directly to force a full reload without a
     * swipe.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshLayout != null) {
                        // The spinner is turned on here for calls that do not come from a swipe,
                        // and showPage turns it off again.
                        refreshLayout.setRefreshing(true);
                    }

                    if (dataSource != null) {
                        dataSource.loadLessons(new Lesson(), type, new Callback<Lesson>() {
                            @Override
                            public void onSuccess(Lesson data) {
                                currentPage = data;
                                showPage(data);
                            }
                        });
                    }
                }
            };

    @Subscribe
    public void onEvent(WordCheck event) {
        // For a change that applies to all words, the checked list reloads fully, since its
        // membership may change. Every other list only updates that word's checked flag.
        if (event.getEventDomain().isAll()) {
            if (type.isChecked()) {
                refreshListener.onRefresh();
            } else {
                adapter.setWordChecked(event.getCategoryWordUid(), event.isChecked());
            }
        } else {
            // For a change to a single word, a visible checked list drops just that word and a
            // hidden one reloads fully. Other lists update the flag only while hidden.
            if (type.isChecked()) {
                if (getUserVisibleHint()) {
                    adapter.removeByUid(event.getCategoryWordUid());
                } else {
                    refreshListener.onRefresh();
                }
            } else {
                if (!getUserVisibleHint()) {
                    adapter.setWordChecked(event.getCategoryWordUid(), event.isChecked());
                }
            }
        }

        // The counts are reloaded after every check event, whichever branch ran.
        loadPage();
    }

    @Subscribe
    public void onEvent(WordComplete event) {
        // A checked list keeps the word and updates its completed flag. Any other list drops the
        // word if it is visible, or reloads fully if it is hidden.
        if (type.isChecked()) {
            adapter.setWordCompleted(event.getCategoryWordUid(), event.isCompleted());
        } else {
            if (getUserVisibleHint()) {
                adapter.removeByUid(event.getCategoryWordUid());
            } else {
                refreshListener.onRefresh();
            }
        }

        // As with check events, the counts are refreshed in every case.
        loadPage();
    }
}
