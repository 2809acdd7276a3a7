/*
 * Completes WritingPadView by supplying its dependencies and views. Either constructor runs init_,
 * which reads the stroke widths, pad type and colors from resources, creates AppPrefs, gets the
 * repository and speaker through their getInstance methods, loads the saved toggle flags and
 * registers this view on its own notifier. onFinishInflate inflates the layout once and fires the
 * notifier, so onViewChanged binds each child, attaches the click handlers to the base actions and
 * finally calls initViews. Five view-updating methods are overridden to run their base versions on
 * the UI thread through UiThreadExecutor.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.ebanx.swipebtn.SwipeButton;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WritingPadView_ extends WritingPadView
    implements HasViews, OnViewChangedListener {

    /**
     * Set on the first inflation, so a second onFinishInflate call neither inflates the layout
     * again nor runs initViews again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WritingPadView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Registration targets the current notifier, so this view's notifier is installed for
        // init_ and the previous one is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        // padSettings must exist before loadPreferences runs below.
        padSettings = new AppPrefs(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Integer resources used as-is; initViews passes them to the signature pad as its minimum
        // and maximum stroke widths.
        maxLineWidth = resources_.getInteger(R.integer.max_line_width);
        minLineWidth = resources_.getInteger(R.integer.min_line_width);
        padType = resources_.getInteger(R.integer.pad_type);
        greyColor = ContextCompat.getColor(getContext(), R.color.grey);
        accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        greyLightColor = ContextCompat.getColor(getContext(), R.color.grey_light);
        // The repository and speaker are set here, before inflation, because initViews calls the
        // speaker and loadWords needs the repository.
        this.wordRepository = VocabService.getInstance(getContext());
        this.speaker = ThreadedAdManager.getInstance(getContext());
        // Runs before inflation, so initViews later styles the toggles from the saved flags.
        loadPreferences();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_writing_pad, this);
            // This reaches onViewChanged, which needs the inflated children, so it must follow
            // inflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Used when the view is declared in a layout XML, in which case the framework calls
     * onFinishInflate itself.
     */
    public WritingPadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    void speakIfAutoEnabled() {
        // Posts the base method to the UI thread with no delay, so it runs later on that thread
        // rather than inside the caller.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WritingPadView_.super.speakIfAutoEnabled();
            }
        }, 0L);
    }

    @Override
    void updateCheckButton() {
        // Reached from toggleChecked's repository callback and from showWord; posting keeps the
        // button update on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WritingPadView_.super.updateCheckButton();
            }
        }, 0L);
    }

    @Override
    void setAutoSpeechVisible(final boolean visible) {
        // Called from the speech preparation callback set up in initViews, which may arrive on
        // another thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WritingPadView_.super.setAutoSpeechVisible(visible);
            }
        }, 0L);
    }

    @Override
    void setNavigationVisible(final boolean visible) {
        // loadWords calls this, so posting lets loadWords be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WritingPadView_.super.setNavigationVisible(visible);
            }
        }, 0L);
    }

    @Override
    void showWord(final CategoryWord item) {
        // Every loadListener result ends here. item is final so the runnable can capture it, and
        // the display happens when the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WritingPadView_.super.showWord(item);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged, delegating to this view's findViewById.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null when the layout lacks that id, and below a click handler is
        // attached only to non-null views.
        signaturePad = (SignaturePad) hasViews.internalFindViewById(R.id.signaturePad);
        prev = hasViews.internalFindViewById(R.id.prev);
        random = hasViews.internalFindViewById(R.id.random);
        next = hasViews.internalFindViewById(R.id.next);
        wordView = (TextView) hasViews.internalFindViewById(R.id.wordView);
        meansView = (TextView) hasViews.internalFindViewById(R.id.meansView);
        pronounView = (TextView) hasViews.internalFindViewById(R.id.pronounView);
        rankView = (TextView) hasViews.internalFindViewById(R.id.rankView);
        hear = hasViews.internalFindViewById(R.id.hear);
        menus = hasViews.internalFindViewById(R.id.menus);
        daum = hasViews.internalFindViewById(R.id.daum);
        naver = hasViews.internalFindViewById(R.id.naver);
        showWordLabel = (TextView) hasViews.internalFindViewById(R.id.showWordLabel);
        showMeansLabel = (TextView) hasViews.internalFindViewById(R.id.showMeansLabel);
        autoSpeechLabel = (TextView) hasViews.internalFindViewById(R.id.autoSpeechLabel);
        showWord = (FloatingActionButton) hasViews.internalFindViewById(R.id.showWord);
        showMeans = (FloatingActionButton) hasViews.internalFindViewById(R.id.showMeans);
        autoSpeech = (FloatingActionButton) hasViews.internalFindViewById(R.id.autoSpeech);
        swipe = (SwipeButton) hasViews.internalFindViewById(R.id.swipe);
        refresh = hasViews.internalFindViewById(R.id.refresh);
        masterOrLearning = (Button) hasViews.internalFindViewById(R.id.masterOrLearning);
        check = (Button) hasViews.internalFindViewById(R.id.check);
        optionsLayer = hasViews.internalFindViewById(R.id.optionsLayer);
        // optionsMenu and clear are needed only for their click handlers, so they stay local.
        View view_optionsMenu = hasViews.internalFindViewById(R.id.optionsMenu);
        View view_clear = hasViews.internalFindViewById(R.id.clear);

        // Each handler forwards the click to the matching base-class action, such as loadPrevWord
        // here.
        if (prev != null) {
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.loadPrevWord();
                }
            });
        }
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.loadNextWord();
                }
            });
        }
        if (random != null) {
            random.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.loadRandomWord();
                }
            });
        }
        if (naver != null) {
            naver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.openNaverDictionary();
                }
            });
        }
        if (daum != null) {
            daum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.openDaumDictionary();
                }
            });
        }
        if (view_optionsMenu != null) {
            view_optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.toggleMenus();
                }
            });
        }
        if (showWord != null) {
            showWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.toggleWord();
                }
            });
        }
        if (showMeans != null) {
            showMeans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.toggleMeans();
                }
            });
        }
        if (autoSpeech != null) {
            autoSpeech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.toggleAutoSpeech();
                }
            });
        }
        if (view_clear != null) {
            view_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.clearSignature();
                }
            });
        }
        if (hear != null) {
            hear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.speakWord();
                }
            });
        }
        if (refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.refreshWord();
                }
            });
        }
        // The check button toggles the current word's checked state through toggleChecked.
        if (check != null) {
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WritingPadView_.this.toggleChecked();
                }
            });
        }

        // Runs last, once every field is bound, because initViews uses menus, signaturePad, swipe
        // and the toggle views directly and starts speech preparation.
        initViews();
    }
}
