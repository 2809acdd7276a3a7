/*
 * Shows a game's result in an alert dialog. onCreateDialog inflates dialog_game_result and binds
 * its three text views and two buttons. setResult stores the score, the elapsed time and the combo
 * count, and onStart copies them into the views. setResult should be called before the dialog
 * starts, or the views show the fields' default values.
 */
package com.dortemex.app.evocab.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.Navigation;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

/**
 * Shows score, time and combo count. Both buttons post a Navigation event and then call dismiss.
 */
public class GameResultDialog extends GuardedDialogFragment {
  /**
   * Groups digits with the default locale's separator, so 1234567 becomes "1,234,567" in an
   * English locale.
   */
  public static final DecimalFormat scoreFormat = new DecimalFormat("#,###");

  private TextView scoreView;
  private TextView recordView;
  private TextView comboCountView;
  private long score;
  private String recordText;
  private int comboCount;

  /**
   * Takes one integer, the combo count. It must be set before onStart runs, or String.format fails on
   * null.
   */
  protected String comboFormat;

  private View bindViews(View v) {
    scoreView = v.findViewById(R.id.scoreView);
    recordView = v.findViewById(R.id.recordView);
    comboCountView = v.findViewById(R.id.comboCountView);
    v.findViewById(R.id.moveToMain).setOnClickListener(moveToMainListener);
    v.findViewById(R.id.retry).setOnClickListener(retryListener);
    return v;
  }

  private View.OnClickListener moveToMainListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      EventBus.getDefault().post(new Navigation(Navigation.Screen.MAIN));
      dismiss();
    }
  };

  private View.OnClickListener retryListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      EventBus.getDefault().post(new Navigation(Navigation.Screen.PLAY));
      dismiss();
    }
  };

  @Override public void onStart() {
    super.onStart();
    // The views are bound only in onCreateDialog, so when there is no dialog they are null and
    // nothing is set.
    if (getDialog() != null) {
      scoreView.setText(scoreFormat.format(score));
      recordView.setText(recordText);
      comboCountView.setText(String.format(comboFormat, comboCount));
    }
  }

  public GameResultDialog setResult(long score, long millis, int comboCount) {
    // For example, millis 65042 gives sec "65" and msec "042 sec", so recordText is "65.042 sec";
    // %03d pads the remainder to three digits, turning 7 into "007".
    String sec = String.valueOf(millis / 1_000);
    String msec = String.format("%03d sec", millis % 1_000);
    this.score = score;
    this.recordText = sec.concat(".").concat(msec);
    this.comboCount = comboCount;
    return this;
  }

  @Override public Dialog onCreateDialog(Bundle bundle) {
    AlertDialog.Builder builder =
      new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with a null parent because the AlertDialog provides the container through setView.
    View v = bindViews(inflater.inflate(R.layout.dialog_game_result, null));
    builder.setView(v);
    return builder.create();
  }
}
