// Stand-in for com.ebanx.swipebtn.OnActiveListener, which no registry serves: called when a
// SwipeButton becomes active.
package com.ebanx.swipebtn;

public interface OnActiveListener {

    void onActive();
}
