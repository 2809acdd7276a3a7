/*
 * Adds the combo label to GameResultDialog and keeps the created root view so views can be looked
 * up in it. onCreate loads the label_game_combo string into comboFormat before the parent's
 * onCreate runs, with this fragment's notifier installed as current for that span. onCreateView
 * keeps whatever the parent returns as the root, and onViewCreated passes this fragment to the
 * notifier. The builder returns this subclass typed as GameResultDialog.
 */
package com.dortemex.app.evocab.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameComboResultDialog extends GameResultDialog
  implements org.androidannotations.api.view.HasViews {
  private View contentView;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  public GameComboResultDialog() {
    new HashMap<>();
  }

  private void initComboText(Bundle bundle) {
    // Reads resources through getActivity, so the fragment must be attached; it runs from
    // onCreate, well before onStart formats the combo count with this string.
    this.comboFormat = getActivity().getResources().getString(R.string.label_game_combo);
  }

  public static ComboResultDialogBuilder builder() {
    return new ComboResultDialogBuilder();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root with the view makes internalFindViewById return null until a new view is
    // created.
    contentView = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = this.contentView;
    return view == null ? null : view.findViewById(id);
  }

  @Override
  public void onCreate(Bundle bundle) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    initComboText(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    contentView = super.onCreateView(inflater, container, bundle);
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    notifier.notifyViewChanged(this);
  }

  public static class ComboResultDialogBuilder
    extends FragmentBuilder<ComboResultDialogBuilder, GameResultDialog> {
    public GameResultDialog build() {
      GameComboResultDialog dialog = new GameComboResultDialog();
      dialog.setArguments(args);
      return dialog;
    }
  }
}
