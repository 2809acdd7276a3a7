/*
 * Shows a category title and, once setCategory has bound a category id, posts a CategoryGameSelect
 * event carrying that id on the default EventBus when notifySelected runs.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.event.CategoryGameSelect;

public class CategoryItemBase extends RelativeLayout {

    TextView titleView;

    /**
     * Holds -1 until setCategory runs.
     */
    private int selectedId;

    public CategoryItemBase(Context context) {
        super(context);
        selectedId = -1;
    }

    public void setCategory(int id, String title) {
        selectedId = id;
        titleView.setText(title);
    }

    void notifySelected() {
        // -1 means no category is bound yet, so nothing is posted.
        if (selectedId != -1) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new CategoryGameSelect(selectedId));
        }
    }
}
