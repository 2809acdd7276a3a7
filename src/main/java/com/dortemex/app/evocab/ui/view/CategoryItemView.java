/*
 * Builds the category row in a fixed order. The constructor registers the row as a listener on its
 * private notifier. create then forces onFinishInflate, which inflates the layout once and fires
 * the notifier. That call reaches onViewChanged, which looks up the title view and makes a click
 * on it call notifySelected. Registration must come before inflation, or onViewChanged never runs
 * and titleView stays unset for setCategory.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryItemView extends CategoryItemBase
    implements HasViews, OnViewChangedListener {

    /**
     * Set on the first inflation so a second onFinishInflate call, from create or from the
     * framework, does not inflate the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoryItemView(Context context) {
        super(context);
        registerBus();
    }

    /**
     * Returns a row that is already inflated and wired, so setCategory can be called on it at
     * once.
     */
    public static CategoryItemBase create(Context context) {
        CategoryItemView v = new CategoryItemView(context);
        v.onFinishInflate();
        return v;
    }

    private void registerBus() {
        // registerOnViewChangedListener works on whichever notifier is current, so this view's
        // notifier is swapped in for the call and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_category_item, this);
            // This must follow inflate, so that the lookups in onViewChanged find the inflated
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleView);
        // The lookup yields null if the layout has no such id, and then no click listener is
        // attached.
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryItemView.this.notifySelected();
                }
            });
        }
    }
}
