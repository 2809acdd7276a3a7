/*
 * Builds and wires FontScaleView. The constructor runs init_, which creates AppPrefs and registers
 * this view with its own notifier. build() then calls onFinishInflate, which inflates the layout
 * once and fires the notifier. That leads to onViewChanged, which binds the radio group, hooks all
 * four scale buttons to onScaleSelected, and finally calls updateSelection. The order matters,
 * because updateSelection reads settings and scales, which exist only after init_ and the binding
 * step.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ads.AppPrefs;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FontScaleView_ extends FontScaleView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate, for example from build() and again from a layout
     * inflater, which would otherwise inflate the layout into this view twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FontScaleView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view constructed in code gets no onFinishInflate call from Android, so build() makes that
     * call itself; without it the layout is never inflated and scales stays null.
     */
    public static FontScaleView build(Context context) {
        FontScaleView_ instance = new FontScaleView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration below land on
        // onViewChangedNotifier_; the earlier notifier is put back afterwards, so views being set
        // up around this one keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        settings = new AppPrefs(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_font_scale, this);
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
        // scales must be bound before updateSelection at the end of this method, which calls
        // clearCheck and check on it.
        scales = ((RadioGroup) hasViews.internalFindViewById(R.id.scales));
        View view_tiny = hasViews.internalFindViewById(R.id.tiny);
        if (view_tiny!= null) {
            // Each button gets a listener only if the layout contains it. All four call
            // onScaleSelected, which reads the scale from the clicked view's tag.
            view_tiny.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontScaleView_.this.onScaleSelected(view);
                }
            });
        }
        View view_small = hasViews.internalFindViewById(R.id.small);
        if (view_small!= null) {
            view_small.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontScaleView_.this.onScaleSelected(view);
                }
            });
        }
        View view_normal = hasViews.internalFindViewById(com.daimajia.easing.R.id.normal);
        if (view_normal!= null) {
            view_normal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontScaleView_.this.onScaleSelected(view);
                }
            });
        }
        View view_large = hasViews.internalFindViewById(R.id.large);
        if (view_large!= null) {
            view_large.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontScaleView_.this.onScaleSelected(view);
                }
            });
        }
        // Runs last, once scales is bound, so the initial check reflects the saved scale.
        updateSelection();
    }

}
