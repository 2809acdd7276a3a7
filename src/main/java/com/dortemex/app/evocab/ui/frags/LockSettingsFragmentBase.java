/*
 * Holds the lock-screen settings logic. On each resume, bindSettings reads every stored preference
 * from AppPrefs, shows it in the widgets and rebuilds one switch per category; the handler methods
 * write user changes back. Some choices go beyond the preference. The lock-screen and overlay
 * switches start or stop their services, and a theme change is posted on EventBus. Enabling the
 * overlay may first need the overlay permission and a rewarded ad. The widget and collaborator
 * fields are package-visible and assigned by LockSettingsFragment, and they must be set before
 * onResume runs.
 */
package com.dortemex.app.evocab.ui.frags;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.event.UnconsciousTheme;
import com.dortemex.app.evocab.support.OverlayPermissionHelper;
import com.dortemex.app.evocab.support.ScreenOffService;
import com.dortemex.app.evocab.support.ScreenOffService_;
import com.dortemex.app.evocab.support.UnconsciousService;
import com.dortemex.app.evocab.support.UnconsciousService_;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockSettingsFragmentBase extends Fragment {
    /**
     * Supplies the category list and the per-type word counts that onOptionClicked checks.
     */
    WordRepository wordRepository;

    AppPrefs settingsStore;

    Switch lockSwitch;

    LinearLayout switchLayer;

    android.widget.RadioButton optionAllRadio;

    android.widget.RadioButton optionLearningRadio;

    android.widget.RadioButton optionMasteredRadio;

    android.widget.RadioButton optionCheckedRadio;

    SeekBar intervalSeekBar;

    TextView intervalValueText;

    Switch unconsciousSwitch;

    android.widget.RadioButton themeGreyRadio;

    android.widget.RadioButton themeBlueRadio;

    android.widget.RadioButton themeGreenRadio;

    android.widget.RadioButton themePinkRadio;

    android.widget.RadioButton themePurpleRadio;

    RadioGroup speechRateGroup;

    /**
     * Collects each category switch created in bindSettings.
     */
    private List<Switch> switchList = new ArrayList<>();

    /**
     * Multiplier between seek-bar progress and the stored interval: progress 4 stores 12, and a
     * stored 12 shows as progress 4.
     */
    private int intervalUnit = 3;

    AdManager adGate;

    /**
     * Created by createPermissionChecker during onCreate and used without a null check.
     */
    private OverlayPermissionHelper permissionChecker;

    /**
     * Sets the four list radios from the stored collection type (0 all, 1 learning, 2 mastered, 3
     * checked); any other code leaves all four unchecked.
     */
    private void refreshOptionRadios() {
        int selectedMode = settingsStore.getCollectionType().get();
        optionAllRadio.setChecked(selectedMode == 0);
        optionLearningRadio.setChecked(selectedMode == 1);
        optionMasteredRadio.setChecked(selectedMode == 2);
        optionCheckedRadio.setChecked(selectedMode == 3);
    }

    private void bindSettings() {
        lockSwitch.setChecked(settingsStore.isUseLockScreen().get());

        LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchLayoutParams.gravity = Gravity.RIGHT;

        // A local mutable copy that the listener below edits and writes back whole on each toggle.
        final Set<String> selected = new HashSet<>(settingsStore.getCheckedCategories().get());
        final CompoundButton.OnCheckedChangeListener catCheckChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String catUid = (String) buttonView.getTag();
                if (isChecked) { selected.add(catUid); }
                else { selected.remove(catUid); }

                settingsStore.getCheckedCategories().put(selected);

                // After any category toggle, the stored word uid and collection type go back to 0
                // and the radios show All, so the list filter starts again from the full list of
                // the new category set.
                settingsStore.getCategoryWordUid().put(0);
                settingsStore.getCollectionType().put(0);
                optionAllRadio.setChecked(true);
                optionLearningRadio.setChecked(false);
                optionMasteredRadio.setChecked(false);
                optionCheckedRadio.setChecked(false);
            }
        };


        String notSelected = getResources().getString(R.string.label_unselect);
        String selectedLabel = getResources().getString(R.string.label_select);
        List<Category> categories = wordRepository.getCategories();
        // Cleared first so that each onResume rebuilds the switches instead of adding duplicates.
        switchLayer.removeAllViews();
        // the last category gets no switch
        for (int i = 0; i < categories.size() - 1; i++) {
            Category cat = categories.get(i);
            String catUid = String.valueOf(cat.getCategoryUid());

            Switch catSwitch = new Switch(getActivity());
            catSwitch.setText(cat.getName());
            catSwitch.setTextOff(notSelected);
            catSwitch.setTextOn(selectedLabel);
            // The tag holds the category uid as a string; the shared listener reads it back to
            // know which category changed, and it matches the strings kept in the
            // checked-categories set.
            catSwitch.setTag(catUid);
            catSwitch.setChecked(selected.contains(catUid));
            catSwitch.setOnCheckedChangeListener(catCheckChanged);

            // setSwitchPadding exists only from API 16; below that, category switches keep the
            // default padding instead of copying the lock switch's padding.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                catSwitch.setSwitchPadding(lockSwitch.getSwitchPadding());
            }

            switchLayer.addView(catSwitch, switchLayoutParams);
            switchList.add(catSwitch);
        }

        optionAllRadio.setChecked(settingsStore.getCollectionType().get() == 0);
        optionLearningRadio.setChecked(settingsStore.getCollectionType().get() == 1);
        optionMasteredRadio.setChecked(settingsStore.getCollectionType().get() == 2);
        optionCheckedRadio.setChecked(settingsStore.getCollectionType().get() == 3);

        unconsciousSwitch.setChecked(settingsStore.isUseUnconscious().get());
        int interval = settingsStore.getInterval().get();
        intervalValueText.setText(String.valueOf(interval));
        // Integer division: a stored interval of 10 gives progress 3, and because this call fires
        // onProgressChanged, onIntervalChanged then stores 3 * 3 = 9.
        intervalSeekBar.setProgress(interval / intervalUnit);

        // getOr falls back to the grey drawable, so with no stored theme the grey radio is
        // checked.
        themeBlueRadio.setChecked(settingsStore.getBgResId().getOr(R.drawable.unconscious_grey) == R.drawable.unconscious_blue);
        themeGreenRadio.setChecked(settingsStore.getBgResId().getOr(R.drawable.unconscious_grey) == R.drawable.unconscious_green);
        themeGreyRadio.setChecked(settingsStore.getBgResId().getOr(R.drawable.unconscious_grey) == R.drawable.unconscious_grey);
        themePinkRadio.setChecked(settingsStore.getBgResId().getOr(R.drawable.unconscious_grey) == R.drawable.unconscious_pink);
        themePurpleRadio.setChecked(settingsStore.getBgResId().getOr(R.drawable.unconscious_grey) == R.drawable.unconscious_purple);

        float storedRate = settingsStore.getSpeechRate().get();
        // Cleared first so only the matched button is checked; floats are compared exactly, and
        // any stored rate other than 0.5, 0.75, 1.5 or 2 (1.0 or 1.25, for instance) selects
        // Normal.
        speechRateGroup.clearCheck();
        if (storedRate == 0.5f) {
            speechRateGroup.check(R.id.speechSlowest);
        } else if (storedRate == 0.75f) {
            speechRateGroup.check(R.id.speechSlow);
        } else if (storedRate == 1.5f) {
            speechRateGroup.check(R.id.speechFast);
        } else if (storedRate == 2f) {
            speechRateGroup.check(R.id.speechFastest);
        } else {
            speechRateGroup.check(R.id.speechNormal);
        }
    }

    /**
     * All is stored without a check; for the other types, the words of that type in the checked
     * categories are counted, and with none a message is shown and the previous type kept. Tapping
     * a radio checks it by itself, so refreshOptionRadios puts the checks back to the stored type:
     * tapping Mastered with 0 mastered words brings back whichever radio was stored.
     */
    void onOptionClicked(View v) {
        if (v.getId() == R.id.optionAll) {
            settingsStore.getCollectionType().put(0);
            refreshOptionRadios();
            return;
        }

        int selectedOption;
        CollectionType listType;
        // Any id other than the checked or mastered option, optionLearning included, falls through
        // to LEARNING.
        if (v.getId() == R.id.optionChecked) {
            listType = CollectionType.CHECKED;
            selectedOption = 3;
        } else if (v.getId() == R.id.optionMastered) {
            listType = CollectionType.MASTERED;
            selectedOption = 2;
        } else {
            listType = CollectionType.LEARNING;
            selectedOption = 1;
        }

        long wordCount = wordRepository.countWords(settingsStore.getCheckedCategories().get(), listType);
        if (wordCount > 0) {
            settingsStore.getCollectionType().put(selectedOption);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.message_no_words), Toast.LENGTH_LONG).show();
        }

        refreshOptionRadios();
    }

    protected void onSpeedClicked(View v) {
        // The tag must be a numeric string, because Float.valueOf throws NumberFormatException
        // otherwise; bindSettings maps 0.5, 0.75, 1.5 and 2 back to their buttons.
        String tag = (String)v.getTag();
        settingsStore.getSpeechRate().put(Float.valueOf(tag));
    }

    void onScreenOffChanged(CompoundButton button, boolean checked) {
        // Only a real change acts, so bindSettings setting the stored value neither starts nor
        // stops the service again.
        if (settingsStore.isUseLockScreen().get() != checked) {
            settingsStore.isUseLockScreen().put(checked);
            if (checked) {
                ScreenOffService.start(getActivity());
            } else {
                ScreenOffService_.builder(getActivity()).stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up preference changes made while the fragment was
        // paused, such as after the overlay permission screen.
        bindSettings();
    }

    void onUnconsciousChanged(final CompoundButton button, boolean checked) {
        // Without overlay permission, the switch is forced off and the permission screen is
        // opened; onActivityResult only reports the outcome, so the user must toggle again.
        if (!permissionChecker.canDrawOverlays()) {
            button.setChecked(false);

            // 2121: overlay permission request code
            Intent intent = permissionChecker.buildOverlayPermissionIntent();
            startActivityForResult(intent, 2121);

            return;
        }

        if (settingsStore.isUseUnconscious().get() == checked) { return; }

        // Stored before the ad flow starts; a cancel or an ad error unchecks the switch, which
        // calls this method again with false, so that call stores false and stops the service.
        settingsStore.isUseUnconscious().put(checked);
        if (checked) {
            // With a rewarded ad ready, the service starts only from UnconsciousSwitchCallback
            // after the ad; otherwise it starts here at once.
            if (adGate.isRewardLoaded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.message_unconscious_after_ads);
                builder.setPositiveButton(R.string.label_confirm, (dialogInterface, i) -> { adGate.showRewardAd(false, new UnconsciousSwitchCallback(LockSettingsFragmentBase.this, button)); dialogInterface.dismiss(); });
                builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> button.setChecked(false));

                Dialog dialog = builder.create();

                // The dialog is shown only while the hosting activity is not finishing.
                if (!getActivity().isFinishing()) { dialog.show(); }
                return;
            }

            UnconsciousService.start(getActivity());
        } else {
            UnconsciousService_.builder(getActivity()).stop();
        }
    }

    /**
     * Ids not matched below, themeGrey included, fall back to grey; the posted UnconsciousTheme
     * carries the new drawable id to its subscribers.
     */
    void onThemeClicked(View v) {
        int resId;
        if (v.getId() == R.id.themeBlue) {
            resId = R.drawable.unconscious_blue;
        } else if (v.getId() == R.id.themeGreen) {
            resId = R.drawable.unconscious_green;
        } else if (v.getId() == R.id.themePink) {
            resId = R.drawable.unconscious_pink;
        } else if (v.getId() == R.id.themePurple) {
            resId = R.drawable.unconscious_purple;
        } else {
            resId = R.drawable.unconscious_grey;
        }

        settingsStore.getBgResId().put(resId);
        EventBus.getDefault().post(new UnconsciousTheme(resId));
    }

    /**
     * Called from LockSettingsFragment.injectDependencies during onCreate.
     */
    void createPermissionChecker() {
        permissionChecker = new OverlayPermissionHelper(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay request is handled: a toast reports whether permission now exists, and
        // the switch is not turned back on here.
        if (requestCode == 2121) {
            if (permissionChecker.canDrawOverlays()) {
                Toast.makeText(getActivity(), R.string.message_permissions_granted, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.message_permissions_not_granted, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Progress below 1 is clamped: at progress 0 the seek bar is moved to 1, which calls this
     * method again with 1 and stores 3, and the outer call then also stores 3. Otherwise, for
     * example, progress 5 shows and stores 15.
     */
    void onIntervalChanged(SeekBar seekBar, int progress) {
        int time = progress;
        if (time < 1) {
            time = 1;
            intervalSeekBar.setProgress(time);
        }

        time *= intervalUnit;
        intervalValueText.setText(String.valueOf(time));
        settingsStore.getInterval().put(time);
    }
}
