/*
 * Shows a floating word card in its own system window on top of other apps, with the word and its
 * meaning. The user can drag the card, and the spot where it is released is saved to AppPrefs so
 * the next showOverlay puts it back there. The background comes from prefs and changes on
 * UnconsciousTheme events while the view is attached. UnconsciousView_ binds the views and then
 * calls showOverlay; showWord later fills in or hides the card.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.event.UnconsciousTheme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UnconsciousView extends FrameLayout {

    AppPrefs settings;

    WindowManager windowManager;

    TextView textView, meansView;

	View unconsciousLayer;

    public UnconsciousView(Context context) {
        super(context);
    }

    /**
     * A null Word, a null text or the literal string "null" all clear the text, so a word stored
     * as "null" never shows up on screen.
     */
    private void setWord(Word w) {
        if (w != null) {
            String s = w.getWord();
            if (s != null && !"null".equals(s)) textView.setText(w.getWord());
            else textView.setText(null);
        }
        else textView.setText(null);
    }

    /**
     * Passed to getMeansForPad to choose which meaning text to show; it is read from resources in
     * UnconsciousView_.
     */
    int listType;

	void showOverlay() {
        int layoutFlag;
        // Android 8.0 (API 26) and later accept only TYPE_APPLICATION_OVERLAY for app overlay
        // windows; older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

		// FLAG_NOT_FOCUSABLE keeps key input with whatever is underneath. FLAG_NOT_TOUCH_MODAL
		// lets touches outside the card pass to the windows behind. TRANSLUCENT allows a
		// see-through background.
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.LEFT;
        // -1 means no position has been saved yet
        if (settings.getUnconsciousPosX().getOr(-1) != -1) {
            // Y is read with get() without a fallback, on the basis that X and Y are always
            // written together on ACTION_UP.
            layoutParams.x = settings.getUnconsciousPosX().get();
            layoutParams.y = settings.getUnconsciousPosY().get();
        }
        windowManager.addView(UnconsciousView.this, layoutParams);

		// With no saved background, the grey drawable is used.
		unconsciousLayer.setBackgroundResource(settings.getBgResId().getOr(R.drawable.unconscious_grey));
		// Drag the overlay around and remember where it was dropped
		unconsciousLayer.setOnTouchListener(new OnTouchListener() {
					// The window position and finger position at ACTION_DOWN are the anchors that
					// each move is measured against.
					private int startParamX, startParamY, startTouchX, startTouchY;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Raw screen coordinates are used because coordinates relative to the view
						// would shift as the window itself moves.
						int curTouchX = (int) event.getRawX();
						int curTouchY = (int) event.getRawY();

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startParamX = layoutParams.x;
							startParamY = layoutParams.y;
							startTouchX = curTouchX;
							startTouchY = curTouchY;
							return true;
						case MotionEvent.ACTION_UP:
                            // The position is saved only when the finger lifts, not on every move.
                            settings.getUnconsciousPosX().put(layoutParams.x);
                            settings.getUnconsciousPosY().put(layoutParams.y);
							return true;
						case MotionEvent.ACTION_MOVE:
							// Example: the window is at x=100 and the finger goes down at raw
							// x=300; after moving to 340, x becomes 100 + 40 = 140.
							layoutParams.x = startParamX + (curTouchX - startTouchX);
							layoutParams.y = startParamY + (curTouchY - startTouchY);
							windowManager.updateViewLayout(UnconsciousView.this,
									layoutParams);
							return true;
						}
						// Other actions, such as ACTION_CANCEL, are not consumed and do not save
						// the position.
						return false;
					}
				});
	}

	public void removeOverlay() {
		windowManager.removeView(this);
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if a subscriber is registered twice, so the check allows for the view
        // being attached more than once.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UnconsciousTheme event) {
        unconsciousLayer.setBackgroundResource(event.getResId());
    }

    /**
     * A null entry or an entry with no Word hides the layer. Otherwise the texts are filled in and
     * a 750 ms pulse plays on the layer.
     */
    public void showWord(CategoryWord categoryWord) {
        if (categoryWord != null && categoryWord.getWord() != null) {
            unconsciousLayer.setVisibility(VISIBLE);
            setWord(categoryWord.getWord());
            meansView.setText(categoryWord.getWord().getMeansForPad(listType));
            YoYo.with(Techniques.Pulse)
                    .duration(750)
                    .playOn(unconsciousLayer);
        } else {
            unconsciousLayer.setVisibility(GONE);
        }
    }


}
