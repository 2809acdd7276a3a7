/*
 * A handwriting practice pad that shows one vocabulary word at a time, with its meaning,
 * pronunciation and rank, above a signature pad for tracing it. Words arrive from the
 * WordRepository through loadListener, which calls showWord. showWord clears the pad, fills the
 * texts, applies the show-word and show-means toggles, may speak the word and may open a continue
 * dialog. Toggle flags are read from AppPrefs by loadPreferences and saved again on each toggle. A
 * subclass fills in the views, colors, stroke widths and collaborators and then calls initViews.
 */
package com.dortemex.app.evocab.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.dortemex.app.evocab.ListConstants;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ListConstants.EventDomain;
import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.Title;
import com.dortemex.app.evocab.event.WordCheck;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ebanx.swipebtn.SwipeButton;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WritingPadView extends RelativeLayout {

    SignaturePad signaturePad;
    View prev;
    View random;
    View next;
    TextView wordView;
    TextView meansView;
    TextView pronounView;
    TextView rankView;
    View hear;
    View menus;
    View daum;
    View naver;
    TextView showWordLabel;
    TextView showMeansLabel;
    TextView autoSpeechLabel;
    FloatingActionButton showWord;
    FloatingActionButton showMeans;
    FloatingActionButton autoSpeech;
    SwipeButton swipe;
    View refresh;
    Button masterOrLearning;
    Button check;
    View optionsLayer;
    
    /**
     * Source of words; each navigation request passes loadListener, so every result lands in
     * showWord.
     */
    WordRepository wordRepository;
    /**
     * One object serves text-to-speech, the pronunciation typeface and the ad dialog.
     */
    AdManager speaker;
    AppPrefs padSettings;
    
    /**
     * Word on display. It stays null until the first accepted showWord, and while it is null the
     * check, speak, refresh and dictionary actions do nothing.
     */
    private CategoryWord currentWord;
    
    private boolean menusVisible = false;
    private boolean meansEnabled = false;
    private boolean wordEnabled = true;
    private boolean autoSpeechEnabled = false;

    /**
     * greyLightColor serves as the label text color of an enabled toggle and as the check button
     * tint of an unchecked word; accentColor tints a checked word.
     */
    @ColorInt int greyColor;
    @ColorInt int accentColor;
    @ColorInt int greyLightColor;

    /**
     * Collection that navigation requests are made against; loadWords replaces it.
     */
    private CollectionType filter = CollectionType.ALL;

    /**
     * Shared by every repository request; only its success path exists, so only results passed to
     * onSuccess change the pad.
     */
    private Callback<CategoryWord> loadListener = new Callback<CategoryWord>() {
        @Override
        public void onSuccess(CategoryWord result) {
            showWord(result);
        }
    };

    public WritingPadView(Context context) {
        super(context);
    }

    public WritingPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passed to getMeansForPad to pick how the meaning text is produced.
     */
    int padType;

    /**
     * Stroke widths of the pad, in dp.
     */
    int maxLineWidth, minLineWidth;

    /**
     * counter counts words shown since the last continue dialog, and continueThreshold is the
     * current interval; see shouldShowContinue.
     */
    private int counter = 0;
    private int continueThreshold = 4;

    void initViews() {
        // A zero-length fade-out hides the menu panel at once, matching menusVisible starting
        // false.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(menus);
        signaturePad.setMinWidth(minLineWidth);
        signaturePad.setMaxWidth(maxLineWidth);
        styleToggle(wordEnabled, showWord, showWordLabel, R.drawable.ic_assignment_white_24dp, R
                .drawable.ic_assignment_black_24dp);
        styleToggle(meansEnabled, showMeans, showMeansLabel, R.drawable
                .ic_description_white_24dp, R.drawable.ic_description_black_24dp);
		styleToggle(autoSpeechEnabled, autoSpeech, autoSpeechLabel, R.drawable
                .ic_headset_white_24dp, R.drawable.ic_headset_black_24dp);
		
		masterOrLearning.setVisibility(GONE);

        String packageName = getContext().getPackageName();
        // Packages ending in any of these three suffixes hide both dictionary buttons, and every
        // other package shows them.
        if (packageName.endsWith("commverbsja") || packageName.endsWith("commwordsja") ||
                packageName.endsWith("sayhi4ja")) {
            daum.setVisibility(View.GONE);
            naver.setVisibility(View.GONE);
        } else {
            daum.setVisibility(View.VISIBLE);
            naver.setVisibility(View.VISIBLE);
        }

        // Swiping reveals the options layer and both texts even when a toggle hides them. showWord
        // or the next toggle resets the visibility.
        swipe.setOnActiveListener(() -> {
            YoYo.with(Techniques.FadeOut).duration(300).playOn(swipe);
            optionsLayer.setVisibility(View.VISIBLE);
            wordView.setVisibility(View.VISIBLE);
            meansView.setVisibility(View.VISIBLE);
        });
        // The hear button and auto-speech toggle are shown only if speech preparation reports
        // true.
        speaker.prepareSpeech(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                setAutoSpeechVisible(result);
            }
        });
    }

    void speakIfAutoEnabled() {
        // Speaks only when auto speech is on and the hear button is visible, which
        // setAutoSpeechVisible ties to the speech preparation result.
        if (autoSpeechEnabled) {
            if (Build.VERSION.SDK_INT < 20) {
                if (hear.getVisibility() == View.VISIBLE) {
                    speakWord();
                }
            } else {
                if (hear.getVisibility() == View.VISIBLE) {
                    speakWord();
                }
            }
        }
    }

    void updateCheckButton() {
        if (currentWord != null) {
            Word word = currentWord.getWord();
            if (word != null && check != null) {
                check.setText(word.isChecked() ? getContext().getString(R.string.label_check_unset)
                        : getContext().getString(R.string.label_check_set));
                // Both the label and the tint follow the checked flag, so they always match the
                // stored word state.
                tintDrawables(check, word.isChecked() ? accentColor : greyLightColor);
            }
        }
    }

    void openNaverDictionary() {
        if (currentWord != null && currentWord.getWord() != null) {
            // Fills the Naver URL pattern from resources with the word text and posts it as a
            // Title event for a listener to open.
            org.greenrobot.eventbus.EventBus.getDefault().post(new Title(String.format(getContext().getString(R
                    .string.url_dic_naver), currentWord.getWord().getWord())));
        }
    }

    void toggleAutoSpeech() {
        autoSpeechEnabled = !autoSpeechEnabled;
        // The new value is saved before the button is restyled, so the preference matches what the
        // toggle shows.
        padSettings.isAutoSpeech().put(autoSpeechEnabled);
		styleToggle(autoSpeechEnabled, autoSpeech, autoSpeechLabel, R.drawable
                .ic_headset_white_24dp, R.drawable.ic_headset_black_24dp);
    }

    /**
     * The flag is flipped in memory before saving. The button and the WordCheck event update only
     * in the success callback; the event names the word toggled, even if a later word is shown by
     * then.
     */
    void toggleChecked() {
        if (currentWord == null) return;
        CategoryWord entry = currentWord;
        Word word = currentWord.getWord();
        if (word == null) return;

        // The flag is changed on the shared Word object, so other holders of it see the new value
        // before the save finishes.
        word.setChecked(!word.isChecked());
        wordRepository.updateWordState(word, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                updateCheckButton();
                org.greenrobot.eventbus.EventBus.getDefault().post(new WordCheck(entry.getCategoryWordUid(),
                        EventDomain.PAD, word.isChecked()));
            }
        });
    }

    void openDaumDictionary() {
        // Same as the Naver lookup, using the Daum URL pattern.
        if (currentWord != null && currentWord.getWord() != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new Title(String.format(getContext().getString(R
                    .string.url_dic_daum), currentWord.getWord().getWord())));
        }
    }

    private void updateOptionsVisibility() {
        // When both word and meaning are shown, nothing is left to reveal, so the swipe button
        // fades out and the options layer shows. Otherwise the swipe button returns, is reset to
        // inactive and refresh replaces the options layer.
        boolean hideOptions = meansEnabled && wordEnabled;
        if (hideOptions) {
            YoYo.with(Techniques.FadeOut).duration(0).playOn(swipe);
        } else {
            YoYo.with(Techniques.FadeIn).duration(0).playOn(swipe);
            if (swipe.isActive()) {
                swipe.toggleState();
            }
        }
        optionsLayer.setVisibility(hideOptions ? View.VISIBLE : View.GONE);
        refresh.setVisibility(hideOptions ? View.GONE : View.VISIBLE);
    }

    void loadNextWord() {
        // Next and previous both go through setWordChecked with true for next and false for
        // previous, and the result arrives in loadListener.
        wordRepository.setWordChecked(filter, currentWord, true, loadListener);
    }

    void refreshWord() {
        // Redisplays the current word, which clears the pad and reapplies the toggles and speech.
        showWord(currentWord);
    }

    void loadPrevWord() {
        wordRepository.setWordChecked(filter, currentWord, false, loadListener);
    }

    void loadRandomWord() {
        // Random navigation goes through updateWord with the current filter and word.
        wordRepository.updateWord(filter, currentWord, loadListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void showWord(CategoryWord item) {
        // A null item, an item without a Word, or a call before wordView and meansView are bound
        // is ignored. currentWord changes only after these checks, so a rejected item keeps the
        // previous word on screen.
        if (item != null) {
            final Word word = item.getWord();
            if (word != null && wordView != null && meansView != null) {
                currentWord = item;
                clearPad();
                wordView.setText(word.getWord());
                meansView.setText(word.getMeansForPad(padType));
                // A rank of 0 or below blanks the rank text instead of formatting it.
                if (word.getRank() > 0) {
                    rankView.setText(String.format(getContext().getString(R.string.label_rank),
                            ListConstants.CountFormatter.format(word.getRank())));
                } else {
                    rankView.setText(null);
                }
                // The typeface is applied only when the speaker supplies one, otherwise
                // pronounView keeps its current font.
                final Typeface typeface = speaker.getTypeface();
                if (typeface != null) {
                    pronounView.setTypeface(typeface);
                }
                String pronoun = word.getPronoun();
                // A null or empty pronunciation hides the view; otherwise "abc" is shown as
                // "[abc]".
                if (pronoun != null && !pronoun.isEmpty()) {
                    pronounView.setVisibility(View.VISIBLE);
                    pronounView.setText("[" + pronoun + "]");
                } else {
                    pronounView.setVisibility(View.GONE);
                    pronounView.setText(null);
                }
                // These run after currentWord and the texts are set, so the check label,
                // visibility, speech and dialog counter all act on the new word.
                updateCheckButton();
                setVisibleOrHidden(wordEnabled, wordView);
                setVisibleOrHidden(meansEnabled, meansView);
                updateOptionsVisibility();
                speakIfAutoEnabled();
                showContinueDialog();
            }
        }
    }

    private Activity getActivity() {
        // Unwraps ContextWrapper layers until an Activity is found, and returns null when the
        // chain ends without one, as with an application context.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private void showContinueDialog() {
        // Ad-free users skip the check entirely, so their counter never advances.
        if (!speaker.isAdFree()) {
            if (shouldShowContinue()) {
                speaker.showCancelableAdDialog(getActivity(), false, R.string.label_continue2,
                        (dialog, which) -> { });
            }
        }
    }

    private void clearPad() {
        signaturePad.clear();
    }

    // True at growing intervals: each hit resets the counter and lengthens the interval by one.
    private boolean shouldShowContinue() {
        // counter is tested before it increments, and counter > 1 skips the first word. With
        // threshold 4, the first hit is call 5 (4 % 4 == 0, counter 5). The counter then resets
        // and the threshold becomes 5, so the next hit is call 11, and the one after that is call
        // 18.
        boolean shouldShow = (counter++ % continueThreshold) == 0 && counter > 1;
        if (shouldShow) {
            counter = 0;
            continueThreshold++;
        }
		return shouldShow;
    }

    void clearSignature() {
        signaturePad.clear();
    }
    void speakWord() { 
        // Hands the current Word to the speaker; before any word is shown this does nothing.
        if (currentWord != null) {
            Word word = currentWord.getWord();
            if (word != null) {
                speaker.speakWord(word);
            }
        }
    }
    void toggleMenus() {
        // Hides the panel by fading it down in 100 ms, or shows it by fading it up with an
        // overshoot in 300 ms; menusVisible records which state applies.
        if (menusVisible) {
            YoYo.with(Techniques.FadeOutDown).duration(100).playOn(menus);
            menusVisible = false;
        } else {
            YoYo.with(Techniques.FadeInUp).interpolate(new OvershootInterpolator()).duration(300).playOn(menus);
            menusVisible = true;
        }
    }
    void toggleMeans() {
        // Each toggle flips its flag, saves it, restyles its button, shows or hides its text and
        // recomputes the swipe and options layer.
        meansEnabled = !meansEnabled;
        padSettings.isShowMeans().put(meansEnabled);
        styleToggle(meansEnabled, showMeans, showMeansLabel, R.drawable
                .ic_description_white_24dp, R.drawable.ic_description_black_24dp);
        setVisibleOrHidden(meansEnabled, meansView);
        updateOptionsVisibility();
    }
    void toggleWord() {
        // Same sequence as toggleMeans, applied to the word text.
        wordEnabled = !wordEnabled;
        padSettings.isShowWord().put(wordEnabled);
        styleToggle(wordEnabled, showWord, showWordLabel, R.drawable.ic_assignment_white_24dp, R
                .drawable.ic_assignment_black_24dp);
        setVisibleOrHidden(wordEnabled, wordView);
        updateOptionsVisibility();
    }

    private void styleToggle(boolean toggle, FloatingActionButton button, TextView
            label, int selected, int unselected) {
        // On means light grey text on the selected label background, a primary-light tint and the
        // selected icon. Off means grey text, the unselected background, a light grey tint and the
        // unselected icon.
        if (toggle) {
            label.setTextColor(greyLightColor);
            label.setBackgroundResource(R.drawable.options_label_bg_sel);
            button.setBackgroundTintList(getResources().getColorStateList(R.color
                    .colorPrimaryLight));
            // From Lollipop the drawable is resolved against the context theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setImageDrawable(getResources().getDrawable(selected, getContext()
                        .getTheme()));
            } else {
                button.setImageDrawable(getResources().getDrawable(selected));
            }
        } else {
            label.setTextColor(greyColor);
            label.setBackgroundResource(R.drawable.options_label_bg_unsel);
            button.setBackgroundTintList(getResources().getColorStateList(R.color
                    .grey_light));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setImageDrawable(getResources().getDrawable(unselected, getContext()
                        .getTheme()));
            } else {
                button.setImageDrawable(getResources().getDrawable(unselected));
            }
        }
    }

    void setAutoSpeechVisible(boolean visible) {
        if (hear != null) {
            hear.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // autoSpeechLabel changes together with autoSpeech and only when autoSpeech is bound.
        if (autoSpeech != null) {
            autoSpeech.setVisibility(visible ? VISIBLE : GONE);
            autoSpeechLabel.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setVisibleOrHidden(boolean visible, View target) {
        // INVISIBLE rather than GONE keeps the hidden text's space, so the layout does not shift
        // when a toggle flips.
        target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setNavigationVisible(boolean visible) {
        // Navigation buttons also use INVISIBLE, keeping their space in the layout.
        if (visible) {
            prev.setVisibility(View.VISIBLE);
            random.setVisibility(VISIBLE);
            next.setVisibility(VISIBLE);
        } else {
            prev.setVisibility(INVISIBLE);
            random.setVisibility(INVISIBLE);
            next.setVisibility(INVISIBLE);
        }
    }

    private void tintDrawables(TextView view, @ColorInt int colorInt) {
        for (Drawable drawable : view.getCompoundDrawables()){
        	if( drawable != null ) {
                // SRC_IN keeps each drawable's shape and replaces its color with colorInt; null
                // slots for missing compound drawables are skipped.
                drawable.setColorFilter(new PorterDuffColorFilter(colorInt,
                        PorterDuff.Mode.SRC_IN));
            }
        }
    }

    void loadPreferences() {
        // initViews styles the toggles from these flags, so this must run before it.
        wordEnabled = padSettings.isShowWord().get();
        meansEnabled = padSettings.isShowMeans().get();
        autoSpeechEnabled = padSettings.isAutoSpeech().get();
    }

    public void loadWords(CollectionType filter, int categoryId) {
        // The stored filter is reused by every later prev, next and random request, and SEARCH
        // hides those three buttons.
        this.filter = filter;
        setNavigationVisible(filter != CollectionType.SEARCH);
        wordRepository.loadRandomWord(filter, categoryId, loadListener);
    }
}
