/*
 * A ranking row that fills six text views from one GameRecord. These are a one-based rank, the
 * score with digit grouping, the category name, the best combo count through a resource format
 * string, the record time as seconds and milliseconds, and the registration time through a shared
 * FastDateFormat. Both formatters are static and shared by all rows.
 */
package com.dortemex.app.evocab.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.entity.GameRecord;

import org.apache.commons.lang3.time.FastDateFormat;

import java.text.DecimalFormat;

public class GameRecordItemBase extends RelativeLayout {

    /**
     * Grouping with no decimals: 1234567 prints as 1,234,567 with the default locale's separator.
     */
    private static final DecimalFormat scoreFormat = new DecimalFormat("#,###");

    private static final FastDateFormat dateFormatter = FastDateFormat.getInstance();

    TextView rankView;
    TextView comboCountView;
    TextView scoreView;
    TextView categoryView;
    TextView recordTimeView;
    TextView registDateView;

    /**
     * Format pattern for the combo count, filled by the subclass; bindRecord needs it set
     * beforehand.
     */
    String comboFormat;

    
    public GameRecordItemBase(Context context) {
        super(context);
    }

    public void bindRecord(int index, GameRecord category) {
        // index is zero-based, so 0 shows as rank 1.
        rankView.setText(String.valueOf(index + 1));
        scoreView.setText(scoreFormat.format(category.getScore()));
        categoryView.setText(category.getCategory().getName());
        comboCountView.setText(String.format(comboFormat, category.getMaxComboCount()));
        recordTimeView.setText(formatRecordTime(category.getRecordTime()));
        registDateView.setText(dateFormatter.format(category.getRegistTime()));
    }

    /**
     * Splits milliseconds into whole seconds and a zero-padded remainder. For example, 12345 gives
     * "12" and "345 sec", joined as "12.345 sec", and 5 gives "0.005 sec".
     */
    public String formatRecordTime(long recordTime) {
        String seconds = String.valueOf(recordTime / 1000L);
        String millis = String.format("%03d sec", recordTime % 1000L);
        return seconds.concat(".").concat(millis);
    }
}
