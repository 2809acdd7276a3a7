package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ads.AppSession;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ui.list.CategoryListAdapterFactory;

import g.a.a.f.b_2;
import g.a.a.f.c_2;

import java.util.HashMap;

/**
 * Game history list. It supplies RecyclerFragment's columnCount, adapter and dataSource from
 * resources and AppSession.
 */
public final class GameHistoryFragment
    extends com.dortemex.app.evocab.ui.frags.RecyclerFragment
    implements g.a.a.c.a_2, g.a.a.f.a_2, b_2
{

    private View rootView;

    private final c_2 viewBinder = new c_2();

    public GameHistoryFragment() {
        new HashMap<>();
    }

    /**
     * All three inherited fields must be set here, because setupRecyclerView reads them later from
     * a(finder).
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = f().getResources();
        c_2.a((b_2) this);
        // The column count comes from rank_column_count, so it can vary with resource qualifiers.
        columnCount = resources_.getInteger(R.integer.rank_column_count);
        adapter = CategoryListAdapterFactory.create(f(), this);
        dataSource = AppSession.getInstance(f());
    }

    public static GameHistoryFragmentBuilder newBuilder() {
        return new GameHistoryFragmentBuilder();
    }

    /**
     * Clears the root view and recyclerView so neither outlives the layout.
     */
    @Override
    public void R() {
        super.R();
        rootView = null;
        recyclerView = null;
    }

    @Override
    public <T extends View> T a(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * initialize runs before the inherited c. The previous binder returned by c_2.a is restored
     * afterwards.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        c_2 previousViewBinder_ = c_2.a(viewBinder);
        initialize(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousViewBinder_);
    }

    /**
     * fragment_game_history is inflated only when the inherited onCreateView returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_history, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.a((g.a.a.f.a_2) this);
    }

    /**
     * fragment_game_history must contain a recyclerView id, because setupRecyclerView uses the
     * field without a null check.
     */
    @Override
    public void a(g.a.a.f.a_2 finder) {
        this.recyclerView = ((RecyclerView) finder.a(R.id.recyclerView));
        setupRecyclerView();
    }

    public static class GameHistoryFragmentBuilder
        extends g.a.a.d.d_2<GameHistoryFragment.GameHistoryFragmentBuilder, RecyclerFragment>
    {


        /**
         * Builds a fresh fragment, passes the builder's a to m, and returns it typed as
         * RecyclerFragment.
         */
        public RecyclerFragment a() {
            GameHistoryFragment gameHistoryFragment_ = new GameHistoryFragment();
            gameHistoryFragment_.m(a);
            return gameHistoryFragment_;
        }

    }

}
