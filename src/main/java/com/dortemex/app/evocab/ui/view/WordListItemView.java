/*
 * Shows one word entry in a list: the word, its meaning, an optional rank, a category label, and
 * check and swap buttons. bind() fills the row for one entry and one collection mode. The check
 * button flips the word's checked flag and the swap button flips its completed flag; each change
 * is saved through WordRepository and broadcast on the EventBus once saving succeeds. Tapping the
 * row posts WordSelect. WordListItemView_ sets the fields and the click handling.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ListConstants;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ListConstants.EventDomain;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.WordCheck;
import com.dortemex.app.evocab.event.WordComplete;
import com.dortemex.app.evocab.event.WordSelect;
import com.dortemex.app.evocab.ads.WordRepository;

import org.greenrobot.eventbus.EventBus;

public class WordListItemView extends RelativeLayout {

    WordRepository wordRepository;

    TextView wordView, meansView, rankView;

    TextView categoryView;

    ImageButton checkButton;

    ImageButton swapButton;

    /**
     * Tint colours for the check button, set by updateCheckColor.
     */
    int checkedColor;

    int uncheckedColor;

    /**
     * Sizes are in pixels and are applied with COMPLEX_UNIT_PX.
     */
    float maxTextSize;

    float minTextSize;

    View bgLayer;

    /**
     * Passed to getMeansForCard to choose which meaning text to show.
     */
    int cardType;

    /**
     * Null after bind with a null entry; openWord checks for that, while the toggle methods run
     * only from buttons that bind hides in that case.
     */
    private CategoryWord word;

    private CollectionType mode;

    public WordListItemView(Context context) {
        super(context);
    }

    /**
     * The checked flag is flipped in memory before saving. The tint refresh and the WordCheck
     * event wait for onSuccess, and the event reports SEARCH for search mode and LIST for every
     * other mode.
     */
    void toggleChecked() {
        // The row may be bound to another entry before the callback, so the event keeps this one.
        final CategoryWord entry = word;
        final CollectionType entryMode = mode;
        final Word w = word.getWord();
        w.setChecked(!w.isChecked());
        wordRepository.updateWordState(w, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                updateCheckColor();
                EventBus.getDefault().post(new WordCheck(entry.getCategoryWordUid(),
                        entryMode == CollectionType.SEARCH ? EventDomain.SEARCH : EventDomain.LIST,
                        w.isChecked()));
            }
        });
    }

    /**
     * Same flow as toggleChecked for the completed flag, posting WordComplete with the new value
     * once it is saved.
     */
    void toggleCompleted() {
        final CategoryWord entry = word;
        final Word w = word.getWord();
        w.setCompleted(!w.isCompleted());
        wordRepository.updateWordState(w, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                EventBus.getDefault().post(new WordComplete(entry.getCategoryWordUid(), w.isCompleted()));
            }
        });
    }

    void openWord() {
        if (word != null) EventBus.getDefault().post(new WordSelect(word.getCategoryWordUid(), mode));
    }

    /**
     * mode and word are stored first because updateTextSize and updateCheckColor read them. The
     * background is reset to white before branching, so a reused row does not keep an earlier
     * entry's completed shading.
     */
    public void bind(int position, CollectionType mode, CategoryWord categoryWord) {

        this.mode = mode;
        this.word = categoryWord;

        updateTextSize();

        bgLayer.setBackgroundResource(R.color.white);

        if (categoryWord != null) {
            Word word = categoryWord.getWord();
            if (word != null) {
                wordView.setText(word.getWord());
                meansView.setText(word.getMeansForCard(cardType));

                if (word.getRank() > 0) {
                    rankView.setVisibility(View.VISIBLE);
                    // COUNT_FORMATTER formats the rank into the label_rank text; a rank of 0 or
                    // below hides the view.
                    rankView.setText(String.format(getContext().getString(R.string.label_rank), ListConstants.COUNT_FORMATTER.format(word.getRank())));
                } else {
                    rankView.setVisibility(View.GONE);
                }

                checkButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space in category views so the layout does not
                // shift, unlike GONE.
                swapButton.setVisibility(mode.isCategoryView() ? View.INVISIBLE : View.VISIBLE);

                updateCheckColor();

                // Category views show the category name; other modes shade completed words with
                // black_trans10 instead.
                if (mode.isCategoryView()) {
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(categoryWord.getCategory().getName());
                } else {
                    categoryView.setVisibility(View.GONE);
                    bgLayer.setBackgroundResource(word.isCompleted() ? R.color.black_trans10 : R.color.white);
                }

                return;
            }
        }

        // Reached for a null entry or a null Word. The texts are cleared and the buttons hidden,
        // but the rank view keeps its current visibility.
        wordView.setText(null);
        meansView.setText(null);
        rankView.setText(null);
        checkButton.setVisibility(View.INVISIBLE);
        swapButton.setVisibility(View.INVISIBLE);
        categoryView.setVisibility(View.GONE);
    }

    /**
     * Needs word and its Word to be non-null; it reads the entry currently bound to this row.
     */
    void updateCheckColor() {
        if (word.getWord().isChecked()) {
            checkButton.setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            checkButton.setColorFilter(uncheckedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    void updateTextSize() {
        // Only small-text modes use minTextSize; large-text modes and all others use maxTextSize.
        if (mode.isLargeText()) wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        else if (mode.isSmallText()) wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        else wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

}
