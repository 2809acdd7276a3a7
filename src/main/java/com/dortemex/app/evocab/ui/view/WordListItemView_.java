/*
 * Builds and wires WordListItemView. init_ reads sizes, colours and the card type from resources
 * and takes a WordRepository from VocabService. build() triggers onFinishInflate, which inflates
 * the layout once and leads to onViewChanged, where the views and click handlers are bound.
 * updateCheckColor and updateTextSize are overridden to run the parent versions through
 * UiThreadExecutor, so calls such as a repository callback can safely touch views.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.VocabService;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WordListItemView_ extends WordListItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WordListItemView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Swapping in this view's own notifier makes the registration below land on it; the
        // earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        new AppPrefs(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimension returns pixels, which is why updateTextSize applies these sizes with
        // COMPLEX_UNIT_PX.
        maxTextSize = resources_.getDimension(R.dimen.text_size_character_max);
        minTextSize = resources_.getDimension(R.dimen.text_size_character_min);
        resources_.getDimension(R.dimen.text_size_character_default);
        cardType = resources_.getInteger(R.integer.card_type);
        checkedColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        uncheckedColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryLight);
        wordRepository = VocabService.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_word_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Without the onFinishInflate call, the layout is never inflated and every view field stays
     * null, so bind would fail.
     */
    public static WordListItemView build(Context context) {
        WordListItemView_ instance = new WordListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
	void updateCheckColor() {
        // Because the work is handed off, a call from bind may take effect after bind returns and
        // read word as it is at that moment. If the row has been rebound in between, the newer
        // entry's state is used.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WordListItemView_.super.updateCheckColor();
            }
        }, 0L);
	}

	@Override
	void updateTextSize() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WordListItemView_.super.updateTextSize();
            }
        }, 0L);
	}

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field must be bound here before bind is called, because bind uses them
        // without null checks.
        bgLayer = hasViews.internalFindViewById(R.id.bgLayer);
        wordView = ((TextView) hasViews.internalFindViewById(R.id.wordView));
        meansView = ((TextView) hasViews.internalFindViewById(R.id.meansView));
        categoryView = ((TextView) hasViews.internalFindViewById(R.id.categoryView));
        rankView = ((TextView) hasViews.internalFindViewById(R.id.rankView));
        checkButton = ((ImageButton) hasViews.internalFindViewById(R.id.check));
        swapButton = ((ImageButton) hasViews.internalFindViewById(R.id.swap));
        View view_selectorLayer = hasViews.internalFindViewById(R.id.selectorLayer);
        // The check button toggles the checked flag; the selector layer and the word text open the
        // word.
        if (checkButton!= null) {
            checkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordListItemView_.this.toggleChecked();
                }
            });
        }
        if (view_selectorLayer!= null) {
            view_selectorLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordListItemView_.this.openWord();
                }
            });
        }
        if (wordView!= null) {
            wordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordListItemView_.this.openWord();
                }
            });
            wordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordListItemView_.this.openWord();
                }
            });
        }
        // The swap button toggles the completed flag, not a swap.
        if (swapButton!= null) {
            swapButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WordListItemView_.this.toggleCompleted();
                }
            });
        }
    }

}
