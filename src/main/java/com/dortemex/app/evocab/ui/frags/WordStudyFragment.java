/*
 * Shows one vocabulary card at a time and lets the learner move between words, reveal or hide the
 * word and its meaning, mark words as checked or mastered, and hear them spoken. loadPreferences
 * sets the visibility flags, the category set and the filter, and the toggles write those flags
 * back. Every repository load reports through the shared wordAdapter callback into showWord, so
 * startup, next, previous, random and the mastered fallback all end in the same rendering path.
 * showWord saves the current item's uid so the next start resumes on that word. loadPreferences
 * must run before onActivityCreated, or the first load uses a null category set and the ALL
 * filter.
 */
package com.dortemex.app.evocab.ui.frags;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.Caption;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ListConstants.CountFormatter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class WordStudyFragment extends Fragment {
    WordRepository wordRepository;
    AdManager adManager;
    View assignmentPanel;
    TextView wordText;
    TextView meaningText;
    TextView pronounText;
    TextView rankText;
    View audioPanel;
    View firstPanel;
    View secondPanel;
    View detailPanel;
    View swipePanel;
    View hiddenPanel;
    View promoView;
    TextView assignmentLabel, descriptionLabel, audioLabel;
    FloatingActionButton assignmentButton, descriptionButton, audioButton;
    SwipeButton gotItButton;
    Button learnedButton;
    Button setCheckButton;
    AdView topAdView;
    AdView bottomAdView;

    AppPrefs preferenceStore;
    PowerManager powerManager;

    /**
     * Colours for the toggle labels and the check-button tint; meanIdx picks which meaning
     * getMeansForCard returns.
     */
    int checkedTextColor, unselectedTextColor;
    int meaningTextColor, meanIdx;
    /**
     * Stays null until the first successful showWord, and onActivityCreated loads a word only
     * while it is null.
     */
    private CategoryWord currentWordItem;
    private Set<String> selectedCategories;
    private boolean expanded = false;
    private boolean showDescription = false, showAssignment = true, autoPlayAudio = false;

    /**
     * toggleCompleted can reset this to ALL in memory only, without writing the stored collection
     * type.
     */
    private CollectionType wordFilter = CollectionType.ALL;  // filter: all, learning, learned, checked

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareSpeech reports whether speech can be used, and the result shows or hides the
        // audio controls; setActionButtonsVisible ignores results that arrive while the activity
        // is finishing.
        adManager.prepareSpeech(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean visible) {
                setActionButtonsVisible(visible);
            }
        });

        if (currentWordItem == null) {
            // Resumes from the saved category-word uid, or from 0 when none is stored.
            wordRepository.loadWordsByCategories(
                    selectedCategories,
                    preferenceStore.getCategoryWordUid().getOr(0),
                    wordFilter,
                    wordAdapter);
        }

        String myPackage = getActivity().getPackageName();
        // The promo view is hidden only for these three package-name suffixes and shown for every
        // other build.
        if (myPackage.endsWith("commverbsja") ||
            myPackage.endsWith("commwordsja") ||
            myPackage.endsWith("sayhi4ja")) {
            promoView.setVisibility(View.GONE);
        }
        else {
            promoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fade-out only makes the panel transparent, so setting GONE when it ends also frees its
     * layout space.
     */
    private YoYo.AnimatorCallback onFadeOutEnd = new YoYo.AnimatorCallback() {
        @Override
        public void call(Animator animator) {
            if (detailPanel != null) {
                detailPanel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The panel must be VISIBLE before the fade-in starts, or the animation would run on a view
     * that is not drawn.
     */
    private YoYo.AnimatorCallback onFadeInStart = new YoYo.AnimatorCallback() {
        @Override
        public void call(Animator animator) {
            if (detailPanel != null) {
                detailPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One callback instance shared by every repository load, so all results go through showWord.
     */
    private Callback<CategoryWord> wordAdapter = new Callback<CategoryWord>() {
        @Override
        public void onSuccess(CategoryWord item) {
            showWord(item);
        }
    };

    void showWord(CategoryWord itemWithCatWord) {
        // A missing item, a missing word or unbound views clear the saved uid to 0, so the next
        // launch does not resume on this item, and then the activity closes.
        if (itemWithCatWord == null ||
            itemWithCatWord.getWord() == null ||
            wordText == null ||
            meaningText == null) {

            preferenceStore.getCategoryWordUid().put(0);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        this.currentWordItem = itemWithCatWord;

        preferenceStore.getCategoryWordUid().put(currentWordItem.getCategoryWordUid());

        Word word = this.currentWordItem.getWord();
        wordText.setText(word.getWord());
        meaningText.setText(word.getMeansForCard(meanIdx));

        if(word.getRank() > 0) {
            rankText.setVisibility(View.VISIBLE);
            // Fills the label_rank format with the rank passed through CountFormatter.
            rankText.setText(String.format(requireContext().getString(R.string.label_rank), CountFormatter.format(word.getRank())));
        } else {
            rankText.setVisibility(View.GONE);
        }

        Typeface typeface = adManager.getTypeface();
        if (typeface != null) {
            pronounText.setTypeface(typeface);
        }

        String pronoun = word.getPronoun();
        // A pronunciation of "ab" is shown as "[ab]"; null or empty hides the view and clears its
        // text, so the previous word's text is not left behind.
        if (pronoun != null && !pronoun.isEmpty()) {
            pronounText.setVisibility(View.VISIBLE);
            pronounText.setText("["+pronoun+"]");
        }
        else {
            pronounText.setVisibility(View.GONE);
            pronounText.setText(null);
        }

        updateCheckButton();

        // update visibility of panels by configured.
        animatePanelIn(showAssignment, assignmentPanel, Techniques.SlideInRight, 500);
        animatePanelIn(showDescription, meaningText, Techniques.FadeInLeft, 1000);

        // update swipe button and hidden panel
        updateSwipeVisibility();

        updateLearnedButton();

        autoPlayIfScreenOn();

        updateCardVisibility();
    }

    /**
     * adInterval grows by one each time shouldShowAd returns true, so the card panels are swapped
     * less often as the session goes on.
     */
    private int adCounter = 0, adInterval = 4;

    /**
     * Acts only when exactly one of the two halves is shown: meaning only moves to secondPanel,
     * word only moves to firstPanel. The switch happens only when the target panel is not already
     * visible and shouldShowAd allows it.
     */
    private void updateCardVisibility() {
        if (showDescription && !showAssignment) {
            if (secondPanel.getVisibility() != View.VISIBLE && shouldShowAd()) {
                secondPanel.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.GONE);
            }
        } else {
            if (!showDescription && showAssignment) {
                if (firstPanel.getVisibility() != View.VISIBLE && shouldShowAd()) {
                    secondPanel.setVisibility(View.GONE);
                    firstPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The counter is read and then incremented. Starting from 0 with interval 4, call 1 sees 0 % 4
     * == 0 but the counter is then only 1, so it returns false. Calls 2 to 4 fail the modulo test,
     * and call 5 sees 4 % 4 == 0 with counter 5, so it returns true, resets to 0 and sets the
     * interval to 5. The next true comes six calls later. When ad-free the counter never advances.
     */
    private boolean shouldShowAd() {
        boolean shouldShow = !adManager.isAdFree() &&
                adCounter++ % adInterval == 0 &&
                adCounter > 1;

        if (shouldShow) {
            adCounter = 0;
            adInterval++;
        }

        return shouldShow;
    }

    /**
     * With both halves shown, the swipe button is faded out instantly and swipePanel is shown.
     * Otherwise the button fades back in, swipePanel is hidden and hiddenPanel is shown.
     */
    private void updateSwipeVisibility() {
        boolean showGotIt = showDescription && showAssignment;

        if (showGotIt) {
            YoYo.with(Techniques.FadeOut).duration(0).playOn(gotItButton);
        }
        else {
            YoYo.with(Techniques.FadeIn).duration(0).playOn(gotItButton);
            // Returns an active swipe button to its inactive state so the next card starts
            // unswiped.
            if (gotItButton.isActive()) {
                gotItButton.toggleState();
            }
        }

        swipePanel.setVisibility(showGotIt ? View.VISIBLE : View.GONE);
        hiddenPanel.setVisibility(showGotIt ? View.GONE : View.VISIBLE);
    }

    void reloadCurrentWord() {
        showWord(this.currentWordItem);
    }

    /**
     * Persists the new flag and updates the panel with no animation. Both card panels are hidden,
     * and only a later showWord can bring one back through updateCardVisibility.
     */
    void toggleDescription() {
        showDescription = !showDescription;
        preferenceStore.isShowMeans().put(Boolean.valueOf(showDescription));

        styleToggleButton(
                showDescription, descriptionButton, descriptionLabel,
                R.drawable.ic_description_white_24dp, R.drawable.ic_description_black_24dp);
        setPanelVisible(showDescription, meaningText);

        updateSwipeVisibility();

        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
    }

    /**
     * Mirror of toggleDescription for the word half, using the isShowWord preference.
     */
    void toggleAssignment() {
        showAssignment = !showAssignment;
        preferenceStore.isShowWord().put(Boolean.valueOf(showAssignment));

        styleToggleButton(
                showAssignment, assignmentButton, assignmentLabel,
                R.drawable.ic_assignment_white_24dp, R.drawable.ic_assignment_black_24dp);
        setPanelVisible(showAssignment, assignmentPanel);

        updateSwipeVisibility();

        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
    }

    /**
     * The label offers the opposite state: a completed word shows label_learning and any other
     * word shows label_mastered.
     */
    void updateLearnedButton() {
        if (currentWordItem != null) {
            Word w = currentWordItem.getWord();
            if (w != null) {
                if (learnedButton != null) {
                    learnedButton.setText(getString(w.isCompleted() ? R.string.label_learning : R.string.label_mastered));
                }
            }
        }
    }

    void setActionButtonsVisible(boolean visible) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (audioPanel != null) {
            audioPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (audioButton != null) {
            if (visible) {
                audioButton.show();
            } else {
                audioButton.hide();
            }
            // audioLabel is dereferenced without a null check once audioButton is non-null.
            audioLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Speaks only when auto-play is on, the audio panel is visible (which the prepareSpeech result
     * controls) and the screen is on. Below API 20 this uses isScreenOn, and from API 20
     * isInteractive.
     */
    void autoPlayIfScreenOn() {
        if (audioPanel == null || audioButton == null || !autoPlayAudio) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if (audioPanel.getVisibility() == View.VISIBLE && powerManager.isScreenOn()) {
                playWord();
            }
        }
        else {  // API Level >= 20
            if (audioPanel.getVisibility() == View.VISIBLE && powerManager.isInteractive()) {
                playWord();
            }
        }
    }

    void loadPreferences() {
        showAssignment = preferenceStore.isShowWord().get().booleanValue();
        showDescription = preferenceStore.isShowMeans().get().booleanValue();
        autoPlayAudio = preferenceStore.isAutoSpeech().get().booleanValue();
        selectedCategories = preferenceStore.getCheckedCategories().get();

        // Stored values 1, 2 and 3 map to LEARNING, MASTERED and CHECKED; 0, a missing value or
        // any other number gives ALL.
        int collectionType = preferenceStore.getCollectionType().getOr(0);

        if (collectionType == 3) {
            wordFilter = CollectionType.CHECKED;
        }
        else if (collectionType == 2) {
            wordFilter = CollectionType.MASTERED;
        }
        else if (collectionType == 1) {
            wordFilter = CollectionType.LEARNING;
        }
        else {
            wordFilter = CollectionType.ALL;
        }
    }

    /**
     * The text offers the next action, and the drawables are tinted checkedTextColor when the word
     * is checked and meaningTextColor otherwise.
     */
    void updateCheckButton() {
        if (currentWordItem != null) {
            Word w = currentWordItem.getWord();
            if (w != null) {
                if (setCheckButton != null) {
                    setCheckButton.setText(getString(w.isChecked() ? R.string.label_check_unset : R.string.label_check_set));
                    tintCompoundDrawables(setCheckButton, w.isChecked() ? checkedTextColor : meaningTextColor);
                }
            }
        }
    }

    /**
     * Expects the views to be bound and loadPreferences to have run, because the three toggle
     * buttons are styled from the loaded flags.
     */
    void setupListeners() {
        // hide detail panel
        YoYo.with(Techniques.FadeOut).duration(0).onEnd(onFadeOutEnd).playOn(detailPanel);

        styleToggleButton(
                showAssignment, assignmentButton, assignmentLabel,
                R.drawable.ic_assignment_white_24dp, R.drawable.ic_assignment_black_24dp);
        styleToggleButton(
                showDescription, descriptionButton, descriptionLabel,
                R.drawable.ic_description_white_24dp, R.drawable.ic_description_black_24dp);
        styleToggleButton(
                autoPlayAudio, audioButton, audioLabel,
                R.drawable.ic_headset_white_24dp, R.drawable.ic_headset_black_24dp);

        // A completed swipe reveals whichever halves are hidden, for this card only, without
        // changing the flags or preferences; the next showWord applies the flags again.
        gotItButton.setOnActiveListener(() -> {
            YoYo.with(Techniques.FadeOut).duration(300).playOn(gotItButton);
            swipePanel.setVisibility(View.VISIBLE);

            if (!showAssignment) {
                animatePanelIn(true, assignmentPanel, Techniques.SlideInRight, 500);
            }

            if (!showDescription) {
                animatePanelIn(true, meaningText, Techniques.FadeInLeft, 1000);
            }

            if (secondPanel.getVisibility() != View.GONE) {
                secondPanel.setVisibility(View.GONE);
            }

            if (firstPanel.getVisibility() != View.GONE) {
                firstPanel.setVisibility(View.GONE);
            }
        });

        // Both banners load here, and no other method requests them again.
        adManager.loadBanner(topAdView);
        adManager.loadBanner(bottomAdView);
    }

    void toggleAudio() {
        autoPlayAudio = !autoPlayAudio;
        preferenceStore.isAutoSpeech().put(Boolean.valueOf(autoPlayAudio));
        styleToggleButton(
                autoPlayAudio, audioButton, audioLabel,
                R.drawable.ic_headset_white_24dp, R.drawable.ic_headset_black_24dp);
    }

    /**
     * Hiding uses INVISIBLE so the panel keeps its space; showing sets VISIBLE before the
     * animation starts.
     */
    private void animatePanelIn(boolean visible, View panel, Techniques animation, long duration) {
        if (visible) {
            panel.setVisibility(View.VISIBLE);
            YoYo.with(animation)
                .duration(duration)
                .playOn(panel);
        }
        else {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    private void setPanelVisible(boolean visible, View panel) {
        panel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * SRC_IN paints each icon in a single colour while keeping its shape; empty compound slots are
     * null and are skipped.
     */
    private void tintCompoundDrawables(TextView label, int color) {
        for ( Drawable drawable : label.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * When mode is true the label, FAB tint and icon take the selected style and icOn; otherwise
     * they take the unselected style and icOff. From API 21 the drawable is resolved against the
     * activity theme.
     */
    private void styleToggleButton(boolean mode, FloatingActionButton fab, TextView label, int icOn, int icOff) {
        if(mode) {
            label.setTextColor(meaningTextColor);
            label.setBackgroundResource(R.drawable.options_label_bg_sel);
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimaryLight));

            if (Build.VERSION.SDK_INT >= 21) {
                fab.setImageDrawable(getResources().getDrawable(icOn, getActivity().getTheme()));
            }
            else {
                fab.setImageDrawable(getResources().getDrawable(icOn));
            }
        }
        else {
            label.setTextColor(unselectedTextColor);
            label.setBackgroundResource(R.drawable.options_label_bg_unsel);
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.grey_light));
            if (Build.VERSION.SDK_INT >= 21) {
                fab.setImageDrawable(getResources().getDrawable(icOff, getActivity().getTheme()));
            }
            else {
                fab.setImageDrawable(getResources().getDrawable(icOff));
            }
        }
    }

    /**
     * The flag is flipped in memory first, and the button is refreshed only after the repository
     * reports success.
     */
    void toggleCheckedState() {
        if (this.currentWordItem != null) {
            Word word = this.currentWordItem.getWord();
            if (word != null) {
                word.setChecked(!word.isChecked());

                wordRepository.updateWordState(word, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        updateCheckButton();
                    }
                });
            }
        }
    }

    /**
     * Fills the url_example format with the word and posts it as a Caption event on the default
     * EventBus.
     */
    void postExampleUrl() {
        if (this.currentWordItem != null) {
            Word word = this.currentWordItem.getWord();
            if (word != null) {
                String url = String.format(getResources().getString(R.string.url_example), word.getWord());
                EventBus.getDefault().post(new Caption(url));
            }
        }
    }

    void playWord() {
        if (this.currentWordItem != null) {
            Word word = this.currentWordItem.getWord();
            if (word != null) {
                adManager.speakWord(word);
            }
        }
    }

    /**
     * The navigation runs in the callback's before hook rather than onSuccess. If fewer than 2
     * words still match the filter after the change (for example one word left in LEARNING), the
     * filter falls back to ALL and loading restarts from uid 0; otherwise the card moves to the
     * next word.
     */
    void toggleCompleted() {
        if (this.currentWordItem != null) {
            Word word = this.currentWordItem.getWord();
            if (word != null) {
                word.setCompleted(!word.isCompleted());
                wordRepository.updateWordState(word, new Callback<Void>() {
                    @Override
                    public void before () {
                        // fall back to all words when the filtered list would run out
                        if (wordRepository.countWords(selectedCategories, wordFilter) < 2L) {
                            wordFilter = CollectionType.ALL;
                            wordRepository.loadWordsByCategories(selectedCategories, 0, wordFilter, wordAdapter);
                        } else {
                            loadNextWord();
                        }
                    }
                });
            }
        }
    }

    /**
     * true moves forward through the filtered words in the selected categories, and
     * loadPreviousWord passes false.
     */
    void loadNextWord() {
        wordRepository.updateWordInCategories(selectedCategories, this.currentWordItem, true, wordFilter, wordAdapter);
    }

    /**
     * expanded must stay in step with the panel: setupListeners hides the panel at start, which
     * matches the initial false.
     */
    void toggleExpanded() {
        if (expanded) {
            YoYo.with(Techniques.FadeOutDown).duration(100).onEnd(onFadeOutEnd).playOn(detailPanel);
            expanded = false;
        } else {
            YoYo.with(Techniques.FadeInUp).interpolate(new OvershootInterpolator()).duration(300)
                .onStart(onFadeInStart)
                .playOn(detailPanel);
            expanded = true;
        }
    }

    void loadPreviousWord() {
        wordRepository.updateWordInCategories(selectedCategories, this.currentWordItem, false, wordFilter, wordAdapter);
    }

    /**
     * Leaves position selection to moveWord, which uses the same categories, filter and result
     * callback.
     */
    void loadRandomWord() {
        wordRepository.moveWord(selectedCategories, this.currentWordItem, wordFilter, wordAdapter);
    }

    @Override
    public void onDestroy() {
        // Speech is stopped before the fragment is torn down, so a word being spoken does not
        // outlive the screen.
        adManager.stopSpeech();
        super.onDestroy();
    }
}
