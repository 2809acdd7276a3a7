/*
 * Connects the lock-screen settings screen to its views and collaborators, on top of
 * LockSettingsFragmentBase. onCreate installs this fragment's own OnViewChangedNotifier. While it
 * is installed, injectDependencies creates the preference store, word repository, ad manager and
 * overlay-permission checker, and registers this fragment as a view listener on that notifier.
 * After onCreateView inflates the layout, onViewCreated fires the notifier. onViewChanged then
 * looks up each widget by id and attaches click, check and seek listeners that forward to the
 * base-class handlers. onDestroyView drops the view references, and builder() creates instances
 * that carry arguments.
 */
package com.dortemex.app.evocab.ui.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.VocabService;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class LockSettingsFragment
  extends LockSettingsFragmentBase
  implements HasViews, OnViewChangedListener
{
  /**
   * The inflated layout; internalFindViewById searches only inside it, and it is null before
   * onCreateView and after onDestroyView.
   */
  private View rootView;
  /**
   * Notifier owned by this fragment; the listeners registered while it is installed are the ones
   * notifyViewChanged calls in onViewCreated.
   */
  private final OnViewChangedNotifier eventBinder = new OnViewChangedNotifier();

  public LockSettingsFragment()
  {
    new HashMap<>();
  }
  
  /**
   * Must run inside onCreate while eventBinder is the installed notifier, or
   * registerOnViewChangedListener would register with whichever notifier is current.
   * createPermissionChecker has to run here because onUnconsciousChanged and onActivityResult use
   * the checker without a null check.
   */
  private void injectDependencies(Bundle savedInstanceState){
    this.settingsStore = new AppPrefs(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.wordRepository = VocabService.getInstance(getActivity());
    this.adGate = ThreadedAdManager.getInstance(getActivity());
    createPermissionChecker();
  }
  
  /**
   * Arguments set on the builder become the fragment's arguments in build().
   */
  public static LockSettingsFragmentBuilder builder()
  {
    return new LockSettingsFragmentBuilder();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Clearing every bound widget keeps no references to a destroyed view hierarchy between
    // onDestroyView and a later onCreateView; onViewChanged assigns them all again.
    this.rootView = null;
    this.lockSwitch = null;
    this.switchLayer = null;
    this.optionAllRadio = null;
    this.optionLearningRadio = null;
    this.optionMasteredRadio = null;
    this.optionCheckedRadio = null;
    this.intervalSeekBar = null;
    this.intervalValueText = null;
    this.unconsciousSwitch = null;
    this.themeGreyRadio = null;
    this.themeBlueRadio = null;
    this.themeGreenRadio = null;
    this.themePinkRadio = null;
    this.themePurpleRadio = null;
    this.speechRateGroup = null;
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // Before the view exists, or after it is destroyed, lookups yield null, and the null checks in
    // onViewChanged then skip those widgets.
    if (this.rootView == null) {
      return null;
    }
    return this.rootView.findViewById(id);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was installed before; it is put back after
    // super.onCreate, so this fragment's binder is current only while its own dependencies are set
    // up.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.eventBinder);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The fragment's own layout is inflated only when super.onCreateView returns null;
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_lock_settings, container, false);
    }
    return this.rootView;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged on the listeners registered with eventBinder, which binds the widget
    // fields before onResume, where bindSettings reads them.
    this.eventBinder.notifyViewChanged(this);
  }
  
  @Override
  public void onViewChanged(HasViews views)
  {
    // An id absent from the layout leaves its field null.
    this.lockSwitch = ((Switch)views.internalFindViewById(R.id.lockscreenUse));
    this.switchLayer = ((LinearLayout)views.internalFindViewById(R.id.switchLayer));
    this.optionAllRadio = ((RadioButton)views.internalFindViewById(R.id.optionAll));
    this.optionLearningRadio = ((RadioButton)views.internalFindViewById(R.id.optionLearning));
    this.optionMasteredRadio = ((RadioButton)views.internalFindViewById(R.id.optionMastered));
    this.optionCheckedRadio = ((RadioButton)views.internalFindViewById(R.id.optionChecked));
    this.intervalSeekBar = ((SeekBar)views.internalFindViewById(R.id.interval));
    this.intervalValueText = ((TextView)views.internalFindViewById(R.id.intervalValue));
    this.unconsciousSwitch = ((Switch)views.internalFindViewById(R.id.unconsciousUse));
    this.themeGreyRadio = ((RadioButton)views.internalFindViewById(R.id.themeGrey));
    this.themeBlueRadio = ((RadioButton)views.internalFindViewById(R.id.themeBlue));
    this.themeGreenRadio = ((RadioButton)views.internalFindViewById(R.id.themeGreen));
    this.themePinkRadio = ((RadioButton)views.internalFindViewById(R.id.themePink));
    this.themePurpleRadio = ((RadioButton)views.internalFindViewById(R.id.themePurple));
    this.speechRateGroup = ((RadioGroup)views.internalFindViewById(R.id.speechRate));
    // The five speech-rate buttons are only wired to onSpeedClicked and are not kept as fields;
    // bindSettings selects among them through speechRateGroup by id.
    View speechSlowestView = views.internalFindViewById(R.id.speechSlowest);
    View speechSlowView = views.internalFindViewById(R.id.speechSlow);
    View speechNormalView = views.internalFindViewById(R.id.speechNormal);
    View speechFastView = views.internalFindViewById(R.id.speechFast);
    View speechFastestView = views.internalFindViewById(R.id.speechFastest);
    // A listener is attached only when its view was found, so a layout without an id skips that
    // handler instead of throwing; the four list options share onOptionClicked, which tells them
    // apart by view id.
    if (this.optionAllRadio != null) {
      this.optionAllRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onOptionClicked(v);
        }
      });
    }
    if (this.optionLearningRadio != null) {
      this.optionLearningRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onOptionClicked(v);
        }
      });
    }
    if (this.optionMasteredRadio != null) {
      this.optionMasteredRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onOptionClicked(v);
        }
      });
    }
    if (this.optionCheckedRadio != null) {
      this.optionCheckedRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onOptionClicked(v);
        }
      });
    }
    // All five theme radios go to onThemeClicked, which maps the view id to a background drawable.
    if (this.themeGreyRadio != null) {
      this.themeGreyRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onThemeClicked(v);
        }
      });
    }
    if (this.themeBlueRadio != null) {
      this.themeBlueRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onThemeClicked(v);
        }
      });
    }
    if (this.themeGreenRadio != null) {
      this.themeGreenRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onThemeClicked(v);
        }
      });
    }
    if (this.themePinkRadio != null) {
      this.themePinkRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onThemeClicked(v);
        }
      });
    }
    if (this.themePurpleRadio != null) {
      this.themePurpleRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onThemeClicked(v);
        }
      });
    }
    // The speed buttons share onSpeedClicked, which reads the rate from the clicked view's tag.
    if (speechSlowestView != null) {
      speechSlowestView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onSpeedClicked(v);
        }
      });
    }
    if (speechSlowView != null) {
      speechSlowView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onSpeedClicked(v);
        }
      });
    }
    if (speechNormalView != null) {
      speechNormalView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onSpeedClicked(v);
        }
      });
    }
    if (speechFastView != null) {
      speechFastView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onSpeedClicked(v);
        }
      });
    }
    if (speechFastestView != null) {
      speechFastestView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          LockSettingsFragment.this.onSpeedClicked(v);
        }
      });
    }
    // The change listener also fires on programmatic setChecked calls, such as those in
    // bindSettings; onScreenOffChanged compares against the stored value, so a re-bind with the
    // same value does not restart the service.
    if (this.lockSwitch != null) {
      this.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
          LockSettingsFragment.this.onScreenOffChanged(button, isChecked);
        }
      });
    }
    if (this.unconsciousSwitch != null) {
      this.unconsciousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
          LockSettingsFragment.this.onUnconsciousChanged(button, isChecked);
        }
      });
    }
    // onProgressChanged ignores fromUser, so setProgress in bindSettings, and in onIntervalChanged
    // itself, also reaches onIntervalChanged and rewrites the stored interval; touch start and
    // stop do nothing.
    if (this.intervalSeekBar != null) {
      this.intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          LockSettingsFragment.this.onIntervalChanged(seekBar, progress);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
      });
    }
  }
  
  /**
   * The builder is typed to the base class, but build() returns the concrete LockSettingsFragment,
   * so the injection and view binding above take effect.
   */
  public static class LockSettingsFragmentBuilder
    extends FragmentBuilder<LockSettingsFragmentBuilder, LockSettingsFragmentBase>
  {
    public LockSettingsFragmentBase build()
    {
      LockSettingsFragment fragment = new LockSettingsFragment();
      // args holds whatever was set on the builder before build().
      fragment.setArguments(this.args);
      return fragment;
    }
  }
}
