/*
 * Carries out the rewarded-ad outcome for the overlay switch: success starts UnconsciousService,
 * and an error turns the switch back off.
 */
package com.dortemex.app.evocab.ui.frags;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.support.UnconsciousService;

class UnconsciousSwitchCallback extends Callback<Integer> {
    final LockSettingsFragmentBase fragment;
    final CompoundButton button;

    UnconsciousSwitchCallback(LockSettingsFragmentBase fragmentBase, CompoundButton btn) {
        this.fragment = fragmentBase;
        this.button = btn;
    }

    @Override
    public void onSuccess(Integer param) {
        UnconsciousService.start(fragment.getActivity());
    }

    @Override
    public void onError() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // runOnUiThread lets onError be called from any thread; when the fragment has no
            // activity, the reset is skipped.
            activity.runOnUiThread(() -> button.setChecked(false));
        }
    }
}
