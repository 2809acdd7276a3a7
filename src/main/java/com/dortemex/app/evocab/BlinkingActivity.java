/*
 * Runs a hands-free flashcard loop. While playing, each entry goes through three timed animations
 * on blinkingView: slide in, flash, slide out. gameController speaks the word at the start of each
 * of them. After the slide-out, the next entry is requested from wordLoader and arrives through
 * wordCallback into showEntry. The play, shuffle, repeat and show-word/show-meaning toggles flip
 * boolean fields and repaint their buttons through updateToggleButton, and the two show choices
 * are saved to preferenceStore. Pausing always goes through pausePlayback, which back, onPause,
 * onDestroy and call-state changes all reach.
 */
package com.dortemex.app.evocab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.CloseEvent;
import com.dortemex.app.evocab.event.FinishEvent;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;

public class BlinkingActivity extends AppCompatActivity {

    /**
     * Length in milliseconds of each of the three animation steps played per entry.
     */
    private long blinkDuration = 2500;
    /**
     * Tracks whether menusView was last faded in; afterViewsWord hides the menus at start so that
     * false matches the screen.
     */
    private boolean menusVisible = false;

    /**
     * Both show flags are overwritten from preferenceStore by loadSettings before the views are
     * bound.
     */
    private boolean meansEnabled = false;
    private boolean wordEnabled = true;
    private boolean playing = false;
    private boolean shuffle;
    private boolean repeat;

    ListConstants.CollectionType collectionType;

    VocabService wordLoader;
    AdManager gameController;

    TelephonyManager telephonyManager;

    /**
     * Pauses on every call-state change, whatever the new state is; it is registered in
     * onPostCreate and unregistered in onDestroy.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            pausePlayback();
        }
    };

    AppPrefs preferenceStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    private CategoryWord currentEntry;

    /**
     * Handle to the step currently playing, kept so that pausing can stop it; null until the first
     * step starts.
     */
    private YoYo.YoYoString animation;
    View blinkingView;
    TextView wordView;
    TextView meansView;
    View menusView;
    TextView showWordLabel;
    TextView showMeansLabel;
    TextView randomToggleLabel;
    FloatingActionButton showWordButton;
    FloatingActionButton showMeansButton;
    FloatingActionButton randomToggleButton;
    FloatingActionButton playAndPauseButton;
    FloatingActionButton repeatToggleButton;
    SwipeButton swipeButton;

    /**
     * Label text colours that updateToggleButton applies for the off and on states.
     */
    int unselectedTextColor;
    int selectedTextColor;

    /**
     * The flag flips as soon as the animation is started, not when it ends, so a second tap during
     * the fade-in already starts the fade-out.
     */
    void toggleMenus() {
        if (menusVisible) {
            YoYo.with(Techniques.FadeOutDown)
                    .duration(100)
                    .playOn(menusView);

            menusVisible = false;

        } else {

            YoYo.with(Techniques.FadeInUp)
                    .interpolate(new OvershootInterpolator())
                    .duration(300)
                    .playOn(menusView);

            menusVisible = true;
        }
    }

    /**
     * Only the flag and the icon change, and there is no label, so null is passed. onAnimationEnd
     * reads repeat after the third step to decide whether to stay on the current entry.
     */
    void repeatToggleButton() {
        repeat = !repeat;
        updateToggleButton(repeat,
                repeatToggleButton,
                null,
                R.drawable.ic_repeat_white_24dp,
                R.drawable.ic_repeat_black_24dp);
    }

    /**
     * Read by loadNextWord to choose between updateWord and setWordChecked; unlike the show
     * toggles it is not persisted.
     */
    void randomToggleButton() {
        shuffle = !shuffle;
        updateToggleButton(shuffle,
                randomToggleButton,
                randomToggleLabel,
                R.drawable.ic_shuffle_white_24dp,
                R.drawable.ic_shuffle_black_24dp);
    }

    /**
     * Persists the new choice, then shows or hides wordView at once and re-evaluates whether the
     * swipe button is still needed.
     */
    void showWordButton() {
        wordEnabled = !wordEnabled;
        preferenceStore.isShowWord().put(wordEnabled);

        updateToggleButton(wordEnabled,
                showWordButton,
                showWordLabel,
                R.drawable.ic_assignment_white_24dp,
                R.drawable.ic_assignment_black_24dp);

        setViewVisibility(wordEnabled, wordView);
        updateSwipeButton();
    }

    /**
     * Same sequence as showWordButton, applied to the meaning text and its preference.
     */
    void showMeansButton() {
        meansEnabled = !meansEnabled;
        preferenceStore.isShowMeans().put(meansEnabled);

        updateToggleButton(meansEnabled,
                showMeansButton,
                showMeansLabel,
                R.drawable.ic_description_white_24dp,
                R.drawable.ic_description_black_24dp);

        setViewVisibility(meansEnabled, meansView);
        updateSwipeButton();
    }

    /**
     * When both texts are already shown there is nothing to reveal, so the button is hidden by an
     * instant fade. Otherwise it is shown, and if an earlier swipe left it active it is toggled
     * back so that the next entry can be revealed by swiping again.
     */
    private void updateSwipeButton() {
        boolean incorrectStates = meansEnabled && wordEnabled;

        if (incorrectStates) {
            YoYo.with(Techniques.FadeOut)
                    .duration(0)
                    .playOn(swipeButton);
        } else {
            YoYo.with(Techniques.FadeIn)
                    .duration(0)
                    .playOn(swipeButton);

            if (swipeButton.isActive()) {
                swipeButton.toggleState();
            }
        }
    }

    /**
     * Resuming keeps blinkCount, so playback continues from the step it was on: paused during the
     * flash (blinkCount 2), it resumes with the slide-out. playing is flipped before the animation
     * is stopped, so startAnimation does nothing if the end listener reaches it.
     */
    void playAndPause() {
        playing = !playing;

        updateToggleButton(playing,
                playAndPauseButton,
                null,
                R.drawable.ic_pause_white_24dp,
                R.drawable.ic_play_arrow_black_24dp);

        updateBlinkingVisibility();

        if (playing) {
            startAnimation();
        } else {
            if (animation != null) animation.stop(true);
            pausePlayback();
        }
    }

    /**
     * The view is hidden only while playing with blinkCount 0, that is, before the slide-in has
     * started. This keeps a freshly loaded entry from appearing in place before it slides in;
     * onAnimationStart makes it visible again.
     */
    private void updateBlinkingVisibility() {
        blinkingView.setVisibility(playing && blinkCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Runs once the views exist. It hides the menus instantly to match menusVisible, paints the
     * two show toggles from the loaded settings, and makes a completed swipe fade the button out
     * and reveal whichever text is hidden. A revealed text stays until showEntry or a toggle sets
     * its visibility again.
     */
    void afterViewsWord() {
        YoYo.with(Techniques.FadeOut)
                .duration(0)
                .playOn(menusView);

        updateToggleButton(wordEnabled,
                showWordButton,
                showWordLabel,
                R.drawable.ic_assignment_white_24dp,
                R.drawable.ic_assignment_black_24dp);

        updateToggleButton(meansEnabled,
                showMeansButton,
                showMeansLabel,
                R.drawable.ic_description_white_24dp,
                R.drawable.ic_description_black_24dp);

        swipeButton.setOnActiveListener(() -> {
            YoYo.with(Techniques.FadeOut)
                    .duration(300)
                    .playOn(swipeButton);

            if (!wordEnabled) {
                wordView.setVisibility(View.VISIBLE);
            }

            if (!meansEnabled) {
                meansView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The result comes back through wordCallback to showEntry, which restarts the blink cycle.
     * With shuffle on, the current entry goes to updateWord; with it off, it goes to
     * setWordChecked with true.
     */
    void loadNextWord() {
        if (shuffle) {
            wordLoader.updateWord(collectionType, currentEntry, wordCallback);
        } else {
            wordLoader.setWordChecked(collectionType, currentEntry, true, wordCallback);
        }
    }

    /**
     * Passes the current entry to setWordChecked with false; shuffle has no effect here.
     */
    void loadPreviousWord() {
        wordLoader.setWordChecked(collectionType, currentEntry, false, wordCallback);
    }

    private void resetBlinkCount() {
        blinkCount = 0;
    }

    // Each word slides in, flashes, then slides out before the next one is loaded.
    void startAnimation() {

        // Picks the step from blinkCount before onAnimationStart raises it: 0 slides in, 2 slides
        // out, and 1 flashes. Nothing happens when not playing, which is how a pause ends the
        // chain of listener calls.
        if (playing) {
            Techniques type = Techniques.Flash;

            if (blinkCount == 0) {
                type = Techniques.SlideInRight;
            } else if (blinkCount == 2) {
                type = Techniques.SlideOutLeft;
            }

            animation = YoYo.with(type)
                    .duration(blinkDuration)
                    .withListener(blinkListener)
                    .playOn(blinkingView);
        }
    }

    /**
     * Number of steps started for the current entry: 0 before the slide-in and 3 once the
     * slide-out has started. It is reset by showEntry and at the end of each cycle.
     */
    private int blinkCount;

    private AnimatorListenerAdapter blinkListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);

            blinkingView.setVisibility(View.VISIBLE);
            // Counted on start, so the next startAnimation call already sees the updated value.
            blinkCount++;

            if (currentEntry != null) {
                Word word = currentEntry.getWord();

                if (word != null) {
                    gameController.speakWord(word);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Trace: the steps start with blinkCount 0, 1 and 2 and raise it to 1, 2 and 3, so
            // only after the slide-out ends is it above 2. Then the view is hidden, a new entry is
            // requested unless repeat is on, and the count is reset so that the following step
            // slides in the same or the next entry.
            if (blinkCount > 2) {
                blinkingView.setVisibility(View.INVISIBLE);

                if (!repeat) {
                    loadNextWord();
                }

                resetBlinkCount();
            }

            // Chains the next step; because startAnimation checks playing, the chain stops once
            // playback is paused.
            startAnimation();
        }
    };

    /**
     * Every entry load in this class reports its result here.
     */
    private Callback<CategoryWord> wordCallback = new Callback<CategoryWord>() {
        @Override
        public void onSuccess(CategoryWord entry) {
            showEntry(entry);
        }
    };

    /**
     * Null entries and entries without a Word are ignored, leaving the current entry and its texts
     * in place. Otherwise the texts are replaced and the cycle restarts at the slide-in. The show
     * settings also re-hide any text that a swipe revealed.
     */
    void showEntry(CategoryWord entry) {
        if (entry != null) {
            Word wordModel = entry.getWord();

            if (wordModel != null) {
                currentEntry = entry;
                wordView.setText(wordModel.getWord());
                meansView.setText(wordModel.getMeans());

                resetBlinkCount();

                setViewVisibility(wordEnabled, wordView);
                setViewVisibility(meansEnabled, meansView);
                updateSwipeButton();
                updateBlinkingVisibility();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream, show the system volume UI and are consumed. Back is
        // routed to onBackPressed but, like every other key, returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // While playing, a back press only pauses. When already paused, it asks for confirmation
        // through the ad dialog, whose button finishes the activity.
        if (playing) {
            pausePlayback();
        } else {
            gameController.showAdDialog(
                    this,
                    R.string.label_blinking_finish,
                    (dialog, which) -> finish());
        }
    }

    /**
     * Can be called from any state, including when playback is already paused.
     */
    private void pausePlayback() {
        playing = false;

        // playing is cleared first, so any end callback from stopping cannot start another step.
        if (animation != null) animation.stop(true);

        gameController.stopSpeech();

        updateToggleButton(playing,
                playAndPauseButton,
                null,
                R.drawable.ic_pause_white_24dp,
                R.drawable.ic_play_arrow_black_24dp);

        // Left visible so the current text stays readable while paused, even if playback was
        // stopped in the middle of a slide.
        blinkingView.setVisibility(View.VISIBLE);
    }

    private void setViewVisibility(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each toggle has two looks. On uses the light primary tint, peerDrawable and the selected
     * label style; off uses the grey tint, orgDrawable and the unselected style. label may be null
     * for buttons without one.
     */
    private void updateToggleButton(boolean enabled,
                                    FloatingActionButton button,
                                    TextView label,
                                    int peerDrawable,
                                    int orgDrawable) {
        if (enabled) {
            if (label != null) {
                label.setTextColor(selectedTextColor);
                label.setBackgroundResource(R.drawable.options_label_bg_sel);
            }

            button.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimaryLight));

            // The theme-aware getDrawable overload exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setImageDrawable(getResources().getDrawable(peerDrawable, getTheme()));
            } else {
                button.setImageDrawable(getResources().getDrawable(peerDrawable));
            }
        } else {
            if (label != null) {
                label.setTextColor(unselectedTextColor);
                label.setBackgroundResource(R.drawable.options_label_bg_unsel);
            }

            button.setBackgroundTintList(getResources().getColorStateList(R.color.grey_light));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setImageDrawable(getResources().getDrawable(orgDrawable, getTheme()));
            } else {
                button.setImageDrawable(getResources().getDrawable(orgDrawable));
            }
        }
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        finish();
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * Runs before the views are bound, so it only sets the font scale and the two flags;
     * afterViewsWord later applies the flags to the buttons.
     */
    void loadSettings() {
        gameController.applyFontScale(this);
        this.wordEnabled = preferenceStore.isShowWord().get();
        this.meansEnabled = preferenceStore.isShowMeans().get();
    }

    AudioManager audioManager;

    @Override
    protected void onDestroy() {
        // Pauses first, then unregisters the call-state listener that onPostCreate added.
        pausePlayback();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen always stops playback and speech, and nothing here resumes it on
        // return.
        pausePlayback();

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Requests an entry only when none has arrived yet; the answer reaches showEntry through
        // wordCallback.
        if (currentEntry == null) {
            wordLoader.loadRandomWord(collectionType, 0, wordCallback);
        }
    }

}
