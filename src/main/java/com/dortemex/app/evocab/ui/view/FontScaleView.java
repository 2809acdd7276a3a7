/*
 * Shows a group of radio buttons for the app's text scale and checks the one that matches the
 * stored scale. Picking a button saves that button's scale to AppPrefs and posts a RestartEvent on
 * the EventBus. The fields are filled in by FontScaleView_, which must bind them before
 * updateSelection runs.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.event.RestartEvent;

import org.greenrobot.eventbus.EventBus;

public class FontScaleView extends RelativeLayout {

    AppPrefs settings;

    RadioGroup scales;

    public FontScaleView(Context context) {
        super(context);
    }

    void updateSelection() {
        // The stored scale falls back to 0.85f, so the small button is checked when nothing is
        // saved. Any value other than exactly 0.7f, 0.85f or 1.0f, such as 1.15f, falls through to
        // the large button.
        float scale = settings.getFontScale().getOr(0.85f);
        scales.clearCheck();
        if (scale == 0.7f) scales.check(R.id.tiny);
        else if (scale == 0.85f) scales.check(R.id.small);
        else if (scale == 1.0f) scales.check(com.daimajia.easing.R.id.normal);
        else scales.check(R.id.large);
    }

    // Each scale button carries its scale value as a string tag.
    void onScaleSelected(View view) {
        // The tag must be a numeric string or Float.valueOf throws; "0.7" stores 0.7f, which
        // updateSelection then maps back to the tiny button.
        settings.getFontScale().put(Float.valueOf((String) view.getTag()));
        EventBus.getDefault().post(new RestartEvent());
    }
}
