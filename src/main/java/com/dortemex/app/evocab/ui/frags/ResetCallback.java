/*
 * On success, zeroes both the study and review progress values in the owner's prefs, then posts
 * WordsReload on the default EventBus.
 */
package com.dortemex.app.evocab.ui.frags;

import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.event.WordsReload;

import org.greenrobot.eventbus.EventBus;

class ResetCallback extends Callback<Void> {
    final WordTabsFragment owner;

    ResetCallback(WordTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void param) {
        owner.database.studyProgress().put(0);
        owner.database.reviewProgress().put(0);

        EventBus.getDefault().post(new WordsReload());
    }
}
