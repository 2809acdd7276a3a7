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

import g.a.a.c.a_2;
import g.a.a.f.b_2;
import g.a.a.f.c_2;

import java.util.HashMap;

/**
 * Lock-screen word card built on WordStudyFragment. This class fills in resources, services and
 * view references, and the study logic itself is inherited.
 */
public final class LockFragment_
        extends com.dortemex.app.evocab.ui.frags.WordStudyFragment
        implements a_2, g.a.a.f.a_2, b_2
{

    private View rootView;

    private final c_2 viewBinder = new c_2();

    public LockFragment_() {
        new HashMap<>();
    }

    /**
     * Sets every injected field before the inherited c runs. loadPreferences comes last, so each
     * field set above already exists when it is called.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = f().getResources();
        preferenceStore = new AppPrefs(f());
        c_2.a((b_2) this);
        // meaningIndex comes from the card_type integer resource, so it can differ between
        // resource qualifiers.
        meaningIndex = resources_.getInteger(R.integer.card_type);
        androidx.core.content.ContextCompat.getColor(f(), R.color.white);
        unselectedTextColor = androidx.core.content.ContextCompat.getColor(f(), R.color.grey);
        checkedTextColor = androidx.core.content.ContextCompat.getColor(f(), R.color.colorAccent);
        meaningTextColor = androidx.core.content.ContextCompat.getColor(f(), R.color.grey_light);
        powerManager = (PowerManager) f().getSystemService(Context.POWER_SERVICE);
        wordRepository = VocabService.getInstance(f());
        adManager = ThreadedAdManager.getBannerView(f());
        loadPreferences();
    }

    /**
     * Hands the inherited refresh to g.a.a.b_2.a as a Runnable with a zero delay. Every
     * view-updating override below uses the same wrapping, so new ones should follow it.
     */
    @Override
    void refreshView() {
        g.a.a.b_2.a("", new Runnable() {

            @Override
            public void run() {
                // super has to be qualified with the outer class name because this line runs
                // inside the anonymous Runnable.
                LockFragment_.super.refreshView();
            }
        }, 0L);
    }

    /**
     * Clears the root view and every reference bound in a(finder), so none of them outlive the
     * inflated layout. A field added to a(finder) must also be cleared here.
     */
    @Override
    public void R() {
        super.R();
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
        swipeButton = null;
        hiddenPanel = null;
        statusButton = null;
        checkButton = null;
        swipePanel = null;
        promoView = null;
        firstPanel = null;
        topAdView = null;
        secondPanel = null;
        bottomAdView = null;
    }

    @Override
    void setActionButtonsVisible(final boolean show) {
        g.a.a.b_2.a("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.setActionButtonsVisible(show);
            }
        }, 0L);
    }

    @Override
    void autoPlayIfScreenOn() {
        g.a.a.b_2.a("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.autoPlayIfScreenOn();
            }
        }, 0L);
    }

    @Override
    void updateCheckButton() {
        g.a.a.b_2.a("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.updateCheckButton();
            }
        }, 0L);
    }

    /**
     * initialize runs before the inherited c, so its fields already exist by then. The binder
     * returned by c_2.a is put back afterwards, which limits the swap to this call.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        c_2 previousViewBinder_ = c_2.a(viewBinder);
        initialize(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousViewBinder_);
    }

    /**
     * Returns null before onCreateView has stored a root view, or after R() has cleared it.
     * Otherwise it searches only inside that root.
     */
    @Override
    public <T extends View> T a(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * A view returned by the inherited onCreateView takes precedence. fragment_lock is inflated
     * only when that returns null, and it is not attached, because the caller adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lock, container, false);
        }
        return rootView;
    }

    /**
     * Binding waits until the inherited onViewCreated has run, so a(finder) sees the final view
     * hierarchy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.a((g.a.a.f.a_2) this);
    }

    /**
     * Each lookup yields null when the layout lacks that id. The casts pass null through
     * unchanged, and listeners are attached only to views that were found.
     */
    @Override
    public void a(g.a.a.f.a_2 finder) {
        this.assignmentPanel = finder.a(R.id.wordViewLayer);
        this.wordText = ((TextView) finder.a(R.id.wordView));
        this.meaningText = ((TextView) finder.a(R.id.meansView));
        this.pronounText = ((TextView) finder.a(R.id.pronounView));
        this.rankText = ((TextView) finder.a(R.id.rankView));
        this.audioPanel = finder.a(R.id.hear);
        this.detailPanel = finder.a(R.id.menus);
        this.assignmentLabel = ((TextView) finder.a(R.id.showWordLabel));
        this.descriptionLabel = ((TextView) finder.a(R.id.showMeansLabel));
        this.audioLabel = ((TextView) finder.a(R.id.autoSpeechLabel));
        this.assignmentButton = ((FloatingActionButton) finder.a(R.id.showWord));
        this.descriptionButton = ((FloatingActionButton) finder.a(R.id.showMeans));
        this.audioButton = ((FloatingActionButton) finder.a(R.id.autoSpeech));
        this.swipeButton = ((SwipeButton) finder.a(R.id.swipe));
        this.hiddenPanel = finder.a(R.id.refresh);
        this.statusButton = ((Button) finder.a(R.id.masterOrLearning));
        this.checkButton = ((Button) finder.a(R.id.check));
        this.swipePanel = finder.a(R.id.optionsLayer);
        this.promoView = finder.a(R.id.exampleLink);
        this.firstPanel = finder.a(R.id.adLayer1);
        this.topAdView = ((AdView) finder.a(R.id.adBanner1));
        this.secondPanel = finder.a(R.id.adLayer2);
        this.bottomAdView = ((AdView) finder.a(R.id.adBanner2));
        // These four views are only clicked, never updated, so they stay as locals instead of
        // fields.
        View view_prev = finder.a(R.id.prev);
        View view_next = finder.a(R.id.next);
        View view_random = finder.a(R.id.random);
        View view_expand = finder.a(R.id.optionsMenu);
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
        // Tapping the audio panel plays the word once. This is separate from audioButton, which
        // toggles.
        if (audioPanel != null) {
            audioPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.playWord();
                }
            });
        }
        if (hiddenPanel != null) {
            hiddenPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.reloadCurrentWord();
                }
            });
        }
        if (checkButton != null) {
            checkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LockFragment_.this.toggleCheckedState();
                }
            });
        }
        if (statusButton != null) {
            statusButton.setOnClickListener(new View.OnClickListener() {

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
        // Runs only after every field above is assigned, so all bound views are in place when it
        // starts.
        setupListeners();
    }

    /**
     * word is final so the Runnable can capture it. Showing a word goes through the same deferred
     * path as refreshView.
     */
    @Override
    void showWord(final CategoryWord word) {
        g.a.a.b_2.a("", new Runnable() {

            @Override
            public void run() {
                LockFragment_.super.showWord(word);
            }
        }, 0L);
    }

}
