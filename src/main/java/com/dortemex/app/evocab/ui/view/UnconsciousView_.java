/*
 * Builds and wires UnconsciousView. init_ loads prefs, listType and the WindowManager. build()
 * triggers onFinishInflate, which inflates the layout once and leads to onViewChanged.
 * onViewChanged binds the three views and calls showOverlay, so a view made through build is added
 * to the screen straight away. showWord is overridden so the parent's logic runs through
 * UiThreadExecutor.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.ads.AppPrefs;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnconsciousView_ extends UnconsciousView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UnconsciousView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Swapping in this view's own notifier makes the registration below land on it; the
        // earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        settings = new AppPrefs(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listType = resources_.getInteger(R.integer.list_type);
        resources_.getInteger(R.integer.pad_type);
        ContextCompat.getColor(getContext(), R.color.grey_light);
        // windowManager must be set here, because showOverlay uses it as soon as onViewChanged
        // runs.
        windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_unconscious, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Without the onFinishInflate call, the layout is never inflated and no overlay window is
     * added.
     */
    public static UnconsciousView build(Context context) {
        UnconsciousView_ instance = new UnconsciousView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        unconsciousLayer = hasViews.internalFindViewById(R.id.unconsciousLayer);
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        meansView = ((TextView) hasViews.internalFindViewById(R.id.meansView));
        // Called only after all three views are bound, since showOverlay and the touch listener
        // use unconsciousLayer.
        showOverlay();
    }

	@Override
	public void showWord(final CategoryWord categoryWord) {
		// Hands the parent's showWord to UiThreadExecutor so the view changes run on the main
		// thread; callers on any thread can use it, and the change may happen after this method
		// returns.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				UnconsciousView_.super.showWord(categoryWord);
			}
		}, 0L);
	}
}
