package com.dortemex.app.evocab.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

/**
 * Loads the combo label before the parent creation step, so comboFormat is ready when the result
 * is displayed.
 */
public final class GameComboResultDialog extends GameResultDialog
  implements g.a.a.c.a_2, g.a.a.f.a_2 {
  private View contentView;
  private final g.a.a.f.c_2 notifier = new g.a.a.f.c_2();

  public GameComboResultDialog() {
    new HashMap<>();
  }

  private void initComboText(Bundle bundle) {
    this.comboFormat = f().getResources().getString(R.string.label_game_combo);
  }

  public static ComboResultDialogBuilder builder() {
    return new ComboResultDialogBuilder();
  }

  @Override
  public void R() {
    super.R();
    // Clearing the reference makes a(id) return null from here on.
    contentView = null;
  }

  @Override
  public <T extends View> T a(int id) {
    // Returns null before onCreateView has run or after R.
    View view = this.contentView;
    return view == null ? null : view.findViewById(id);
  }

  @Override
  public void c(Bundle bundle) {
    // The value returned when notifier is installed is handed back after the parent creation step.
    g.a.a.f.c_2 previousNotifier = g.a.a.f.c_2.a(notifier);
    initComboText(bundle);
    super.c(bundle);
    g.a.a.f.c_2.a(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    contentView = super.onCreateView(inflater, container, bundle);
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    notifier.a(this);
  }

  public static class ComboResultDialogBuilder
    extends g.a.a.d.d_2<ComboResultDialogBuilder, GameResultDialog> {
    public GameResultDialog a() {
      GameComboResultDialog dialog = new GameComboResultDialog();
      dialog.m(a);
      return dialog;
    }
  }
}
