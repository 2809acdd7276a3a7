/*
 * Word study screen for fragment_lock: it binds views and click handlers to the fields and methods
 * of WordStudyFragment. onCreate swaps in this notifier, and initialize fills in preferences,
 * colors, PowerManager, the VocabService and ad manager instances, then calls loadPreferences.
 * onViewCreated fires the notifier, and onViewChanged binds the views, wires the buttons and calls
 * setupListeners. Several display methods are overridden so that the inherited code runs through
 * UiThreadExecutor on the UI thread. onDestroyView clears every bound view field.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class LockFragment_
        extends com.dortemex.app.evocab.ui.frags.WordStudyFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * View used by internalFindViewById. It is null before onCreateView and after onDestroyView,
     * and lookups then return null.
     */
    private View rootView;

    /**
     * Registered with in initialize while onCreate has it installed. onViewCreated then calls it
     * back.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public LockFragment_() {
        new HashMap<>();
    }

    /**
     * getActivity() must be non-null, which holds inside onCreate. preferenceStore is created
     * first, and loadPreferences is called last, so every field it might read has been assigned by
     * then.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        preferenceStore = new AppPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        meanIdx = resources_.getInteger(R.integer.card_type);
        // Colors are resolved once through ContextCompat and kept as ints, so text colors can be
        // set later without touching resources.
        unselectedTextColor = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.grey);
        checkedTextColor = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.colorAccent);
        meaningTextColor = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.grey_light);
        // The system service is cast to PowerManager and stored on the shared field for the
        // superclass to use.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wordRepository = VocabService.getInstance(getActivity());
        adManager = ThreadedAdManager.getInstance(getActivity());
        loadPreferences();
    }

    /**
     * Hands the inherited refresh to UiThreadExecutor.runTask as a Runnable with a zero delay. Every
     * view-updating override below uses the same wrapping, so new ones should follow it.
     */
    @Override
    void updateLearnedButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.updateLearnedButton();
            }
        }, 0L);
    }

    /**
     * Clears the same view fields that onViewChanged binds, so none keeps a destroyed view alive.
     * A wrapped task that runs after this finds these fields null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        assignmentPanel = null;
        wordText = null;
        meaningText = null;
        pronounText = null;
        rankText = null;
        audioPanel = null;
        detailPanel = null;
        assignmentLabel = null;
        descriptionLabel = null;
        audioLabel = null;
        assignmentButton = null;
        descriptionButton = null;
        audioButton = null;
        gotItButton = null;
        hiddenPanel = null;
        learnedButton = null;
        setCheckButton = null;
        swipePanel = null;
        promoView = null;
        firstPanel = null;
        topAdView = null;
        secondPanel = null;
        bottomAdView = null;
    }

    /**
     * show is final so the Runnable can capture it. The value passed at call time is the one
     * applied when the task runs.
     */
    @Override
    void setActionButtonsVisible(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.setActionButtonsVisible(show);
            }
        }, 0L);
    }

    /**
     * The inherited check runs later on the UI thread, not in the caller's thread.
     */
    @Override
    void autoPlayIfScreenOn() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.autoPlayIfScreenOn();
            }
        }, 0L);
    }

    /**
     * Same wrapping, so the button refresh always touches views on the UI thread.
     */
    @Override
    void updateCheckButton() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.updateCheckButton();
            }
        }, 0L);
    }

    /**
     * initialize runs before super.onCreate, so its fields already exist by then. The binder
     * returned by replaceNotifier is put back afterwards, which limits the swap to this call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewBinder_ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder_);
    }

    /**
     * Used by onViewChanged as the view finder. It returns null instead of throwing when the root
     * is gone.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_lock only when the superclass supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lock, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Field names do not match the layout ids. For example, assignmentPanel is bound to
        // wordViewLayer and hiddenPanel to refresh, so use the id when changing the layout.
        this.assignmentPanel = finder.internalFindViewById(R.id.wordViewLayer);
        this.wordText = ((TextView) finder.internalFindViewById(R.id.wordView));
        this.meaningText = ((TextView) finder.internalFindViewById(R.id.meansView));
        this.pronounText = ((TextView) finder.internalFindViewById(R.id.pronounView));
        this.rankText = ((TextView) finder.internalFindViewById(R.id.rankView));
        this.audioPanel = finder.internalFindViewById(R.id.hear);
        this.detailPanel = finder.internalFindViewById(R.id.menus);
        this.assignmentLabel = ((TextView) finder.internalFindViewById(R.id.showWordLabel));
        this.descriptionLabel = ((TextView) finder.internalFindViewById(R.id.showMeansLabel));
        this.audioLabel = ((TextView) finder.internalFindViewById(R.id.autoSpeechLabel));
        this.assignmentButton = ((FloatingActionButton) finder.internalFindViewById(R.id.showWord));
        this.descriptionButton = ((FloatingActionButton) finder.internalFindViewById(R.id.showMeans));
        this.audioButton = ((FloatingActionButton) finder.internalFindViewById(R.id.autoSpeech));
        this.gotItButton = ((SwipeButton) finder.internalFindViewById(R.id.swipe));
        this.hiddenPanel = finder.internalFindViewById(R.id.refresh);
        this.learnedButton = ((Button) finder.internalFindViewById(R.id.masterOrLearning));
        this.setCheckButton = ((Button) finder.internalFindViewById(R.id.check));
        this.swipePanel = finder.internalFindViewById(R.id.optionsLayer);
        this.promoView = finder.internalFindViewById(R.id.exampleLink);
        this.firstPanel = finder.internalFindViewById(R.id.adLayer1);
        this.topAdView = ((AdView) finder.internalFindViewById(R.id.adBanner1));
        this.secondPanel = finder.internalFindViewById(R.id.adLayer2);
        this.bottomAdView = ((AdView) finder.internalFindViewById(R.id.adBanner2));
        // These four navigation views are used only to attach listeners, so they are local and not
        // cleared on destroy.
        View view_prev = finder.internalFindViewById(R.id.prev);
        View view_next = finder.internalFindViewById(R.id.next);
        View view_random = finder.internalFindViewById(R.id.random);
        View view_expand = finder.internalFindViewById(R.id.optionsMenu);
        // Each listener is attached only when its view exists, so a layout without that id just
        // loses the action.
        if (view_prev != null) {
            view_prev.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.loadPreviousWord();
                }
            });
        }
        if (view_next != null) {
            view_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.loadNextWord();
                }
            });
        }
        if (view_random != null) {
            view_random.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.loadRandomWord();
                }
            });
        }
        if (view_expand != null) {
            view_expand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleExpanded();
                }
            });
        }
        // Bound fields get listeners too. These checks reuse the fields assigned just above.
        if (assignmentButton != null) {
            assignmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleAssignment();
                }
            });
        }
        if (descriptionButton != null) {
            descriptionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleDescription();
                }
            });
        }
        if (audioButton != null) {
            audioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleAudio();
                }
            });
        }
        if (audioPanel != null) {
            audioPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.playWord();
                }
            });
        }
        // A tap on the view with the refresh id reloads the current word instead of moving to
        // another one.
        if (hiddenPanel != null) {
            hiddenPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.reloadCurrentWord();
                }
            });
        }
        if (setCheckButton != null) {
            setCheckButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleCheckedState();
                }
            });
        }
        if (learnedButton != null) {
            learnedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleCompleted();
                }
            });
        }
        if (promoView != null) {
            promoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.postExampleUrl();
                }
            });
        }
        // Runs after every field is bound and every click listener is attached.
        setupListeners();
    }

    /**
     * The word is captured as final and shown later on the UI thread, so callers on any thread can
     * pass it.
     */
    @Override
    void showWord(final CategoryWord word) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.showWord(word);
            }
        }, 0L);
    }

}
