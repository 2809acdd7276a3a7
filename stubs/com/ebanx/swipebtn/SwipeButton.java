// Stand-in for com.ebanx.swipebtn.SwipeButton, which no registry serves: a small working swipe
// button written from the app's calls. A round thumb sits at the left of a track; dragging it to
// the far end makes the button active and calls the OnActiveListener, toggleState flips it back.
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class SwipeButton extends RelativeLayout {

    /**
     * Share of the track the thumb must pass before release counts as a completed swipe.
     */
    private static final float ACTIVATE_AT = 0.85f;

    private final View thumb;
    private boolean active;
    private boolean dragging;
    private float touchOffset;
    private OnActiveListener onActiveListener;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        // The attributes go only to RelativeLayout; the library's own ones, such as inner_text and
        // the button images, are not read here.
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        if (getBackground() == null) {
            GradientDrawable track = new GradientDrawable();
            track.setColor(0x33000000);
            track.setCornerRadius(size / 2f);
            setBackground(track);
        }

        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(0xFF607D8B);
        thumb = new View(context);
        thumb.setBackground(knob);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(thumb, params);
    }

    public boolean isActive() {
        return active;
    }

    public void toggleState() {
        setActive(!active);
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        this.onActiveListener = onActiveListener;
    }

    private float trackLength() {
        return Math.max(0, getWidth() - thumb.getWidth());
    }

    private void setActive(boolean active) {
        this.active = active;
        thumb.setTranslationX(active ? trackLength() : 0);
        if (active && onActiveListener != null) {
            onActiveListener.onActive();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb of an inactive button starts a swipe.
                if (active || event.getX() < thumb.getX() || event.getX() > thumb.getX() + thumb.getWidth()) {
                    return false;
                }
                dragging = true;
                touchOffset = event.getX() - thumb.getTranslationX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                thumb.setTranslationX(Math.max(0, Math.min(trackLength(), event.getX() - touchOffset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && trackLength() > 0 && thumb.getTranslationX() >= trackLength() * ACTIVATE_AT) {
                    setActive(true);
                } else {
                    thumb.setTranslationX(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
