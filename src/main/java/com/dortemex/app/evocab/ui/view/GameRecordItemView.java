/*
 * Builds a ranking row. The constructor runs init_, which registers the row on its private
 * notifier and reads the combo format string from resources. create then forces onFinishInflate,
 * which inflates the layout once and triggers onViewChanged to look up the six text views.
 * bindRecord from the base class works only after both steps, since it writes to those views and
 * formats with comboFormat.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameRecordItemView extends GameRecordItemBase
    implements HasViews, OnViewChangedListener {

    /**
     * Set on the first inflation, so repeated onFinishInflate calls leave the layout alone.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameRecordItemView(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns an inflated row whose views are bound, ready for bindRecord.
     */
    public static GameRecordItemBase create(Context context) {
        GameRecordItemView view = new GameRecordItemView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_record_item, this);
            // onViewChanged only finds children after inflate, so the notify call must follow it.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call targets the current notifier, so this view's own notifier is
        // installed for the duration of init_ and the previous one restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // comboFormat is read in the constructor, so it is set before bindRecord can run.
        comboFormat = resources_.getString(R.string.label_game_combo1);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout ids do not all match the field names: comboCount feeds comboCountView,
        // categoryTitle feeds categoryView and timeRecord feeds recordTimeView.
        rankView = (TextView) hasViews.internalFindViewById(R.id.rankView);
        comboCountView = (TextView) hasViews.internalFindViewById(R.id.comboCount);
        scoreView = (TextView) hasViews.internalFindViewById(R.id.scoreView);
        categoryView = (TextView) hasViews.internalFindViewById(R.id.categoryTitle);
        recordTimeView = (TextView) hasViews.internalFindViewById(R.id.timeRecord);
        registDateView = (TextView) hasViews.internalFindViewById(R.id.registDateView);
    }
}
