/*
 * Stops a dialog fragment from being shown twice: show does nothing while the shown flag is set,
 * and onDismiss clears the flag so the next show goes through.
 */
package com.dortemex.app.evocab.ui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class GuardedDialogFragment extends DialogFragment {
  protected boolean shown;

  @Override public void show(FragmentManager manager, String tag) {
    if (shown) { return; }
    super.show(manager, tag);
    shown = Boolean.TRUE;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    shown = Boolean.FALSE;
    super.onDismiss(dialog);
  }
}
