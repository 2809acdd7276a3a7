/*
 * Builds the game-setup screen from the vocabulary service's categories and writes each choice
 * into the shared GameState, where later screens can read it. The category, word count and hint
 * delay each update GameState first, then refresh their label from it. A category choice arrives
 * as a CategoryGameSelect bus event. The count and delay come from clicks, and the last two
 * actions only post Navigation events.
 */
package com.dortemex.app.evocab.ui.frags;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.event.CategoryGameSelect;
import com.dortemex.app.evocab.event.Navigation;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.view.CategoryItemBase;
import com.dortemex.app.evocab.ui.view.CategoryItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Game setup: the category rows, the word count and the hint delay, kept in GameState.
 */
public class WordFragment extends Fragment {

    /**
     * Format patterns, each filled by String.format with the current value from GameState.
     */
    String selectCategoryText;
    String selectCountText;
    String selectHintDelayText;

    GameState gameState;

    TextView categoryLabel;
    LinearLayout categoriesLayer;
    TextView countLabel;
    TextView hintDelayLabel;

    private List<Category> categories;

    void afterInject() {
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    /**
     * One row per category; the row's id is its position in the list. Without a choice yet, the
     * last category (it holds every word) is chosen.
     */
    void afterViews() {
        // At least one category is needed, because the default below takes index size - 1.
        categories = VocabService.getInstance(getActivity()).getCategories();
        categoriesLayer.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            CategoryItemBase item = CategoryItemView.create(getActivity());
            item.setCategory(i, categories.get(i).getName());
            categoriesLayer.addView(item);
        }
        // An earlier choice is kept, so building the views again does not reset it.
        if (gameState.getCategory() == null) {
            gameState.setCategory(categories.get(categories.size() - 1));
        }
        categoryLabel.setText(String.format(selectCategoryText, gameState.getCategory().getName()));
        countLabel.setText(String.format(selectCountText, gameState.getCount()));
        hintDelayLabel.setText(String.format(selectHintDelayText, gameState.getHintDelay()));
    }

    @Subscribe
    public void onEvent(CategoryGameSelect event) {
        // The event's position indexes the list loaded in afterViews. It matches a row only
        // because each row was given its index in that list as its id.
        gameState.setCategory(categories.get(event.getPosition()));
        categoryLabel.setText(String.format(selectCategoryText, gameState.getCategory().getName()));
    }

    /**
     * The count and hint delay views carry their value (a word count, seconds) in their tag.
     */
    void selectCount(View view) {
        // A tag of "20" sets the count to 20. A tag that is not a numeric String throws before
        // GameState changes.
        gameState.setCount(Integer.parseInt((String) view.getTag()));
        countLabel.setText(String.format(selectCountText, gameState.getCount()));
    }

    void selectHintDelay(View view) {
        gameState.setHintDelay(Integer.parseInt((String) view.getTag()));
        hintDelayLabel.setText(String.format(selectHintDelayText, gameState.getHintDelay()));
    }

    /**
     * Only posts the event; whoever handles PLAY opens the game, which can read the choices kept
     * in GameState.
     */
    void startGame() {
        EventBus.getDefault().post(new Navigation(Navigation.Screen.PLAY));
    }

    void showHistories() {
        EventBus.getDefault().post(new Navigation(Navigation.Screen.HISTORY));
    }
}
