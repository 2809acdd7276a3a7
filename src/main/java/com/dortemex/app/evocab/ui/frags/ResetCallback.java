package com.dortemex.app.evocab.ui.frags;

import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.event.WordsResetEvent;

import org.greenrobot.eventbus.EventBus;

class ResetCallback extends Callback<Void> {
    final WordTabsFragment owner;

    ResetCallback(WordTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void param) {
        owner.database.studyProgress().b(0);
        owner.database.reviewProgress().b(0);

        EventBus.getDefault().b(new WordsResetEvent());
    }
}
