/*
 * Prepares BlinkingActivity for use and is the class that IntentBuilder launches. Its onCreate
 * fills the dependencies before the base onCreate: preferences, colours, telephony and audio
 * services, loader, controller, intent extras and saved settings. setContentView then notifies
 * j_helper, whose onViewChanged binds the view fields, attaches click listeners and calls
 * afterViewsWord. The event handlers, showEntry and startAnimation are rerouted through
 * UiThreadExecutor so that they run on the main thread, with startAnimation delayed by 500 ms.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.event.CloseEvent;
import com.dortemex.app.evocab.event.FinishEvent;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public final class BlinkingActivity_
    extends BlinkingActivity
    implements HasViews, OnViewChangedListener
{
  /**
   * Holds the view-changed listener registered during initFields and is notified from each
   * setContentView overload.
   */
  private final OnViewChangedNotifier j_helper = new OnViewChangedNotifier();

  public BlinkingActivity_() {
    new HashMap<>();
  }

  /**
   * collectionType keeps its previous value when the extra is missing; the extras are read during
   * creation and again on every setIntent.
   */
  private void loadExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("collectionType")) {
      collectionType = ((ListConstants.CollectionType) extras.getSerializable("collectionType"));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // j_helper is made the current notifier while initFields runs, so that
    // registerOnViewChangedListener(this) lands on it; the previous notifier is restored
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(j_helper);
    // Done before super.onCreate, so every field is set by the time the base class's onCreate
    // runs.
    initFields(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout triggers onViewChanged, which binds the views and wires the buttons.
    setContentView(R.layout.activity_blinking);
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A new intent re-reads collectionType, so later loads use the new collection.
    super.setIntent(newIntent);
    loadExtras();
  }

  @Override
  @Subscribe
  public void onEvent(final CloseEvent param1) {
    // Posted with no delay, so finish runs on the main thread whichever thread posted the event.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        BlinkingActivity_.super.onEvent(param1);
      }

    }
  , 0L);
  }

  @Override
  @Subscribe
  public void onEvent(final FinishEvent param1) {
    // Same hop to the main thread as the CloseEvent handler.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        BlinkingActivity_.super.onEvent(param1);
      }

    }
  , 0L);
  }

  @Override
  void startAnimation() {
    // Each step starts half a second after it is requested, including the first one after play is
    // pressed, so consecutive steps are separated by a 500 ms gap. The base method checks playing
    // when the task runs, so a pause inside that gap prevents the step.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        BlinkingActivity_.super.startAnimation();
      }

    }
  , 500L);
  }

  @Override
  void showEntry(final CategoryWord entry) {
    // Moves the view updates of the base method onto the main thread, whatever thread calls this.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        BlinkingActivity_.super.showEntry(entry);
      }

    }
  , 0L);
  }

  /**
   * Entry point for launching; set the collection type on the returned builder before starting.
   */
  public static BlinkingActivity_.IntentBuilder createBuilder(Context context) {
    return new BlinkingActivity_.IntentBuilder(context);
  }

  /**
   * Order matters here. loadSettings reads preferenceStore and calls gameController, so both are
   * assigned before it, and loadExtras sets collectionType before any load request is made.
   */
  private void initFields(Bundle savedInstanceState) {
    preferenceStore = new AppPrefs(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    ContextCompat.getColor(this, R.color.white);
    unselectedTextColor = ContextCompat.getColor(this, R.color.grey);
    ContextCompat.getColor(this, R.color.colorAccent);
    selectedTextColor = ContextCompat.getColor(this, R.color.grey_light);
    // Telephony is looked up from the activity, audio from the application context.
    telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
    audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    wordLoader = VocabService.getInstance(this);
    gameController = ThreadedAdManager.getInstance(this);
    loadExtras();
    loadSettings();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies j_helper, so the views are rebound whichever overload
    // is used.
    j_helper.notifyViewChanged(((HasViews) this));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    j_helper.notifyViewChanged(((HasViews) this));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    j_helper.notifyViewChanged(((HasViews) this));
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The lookup that onViewChanged reaches through HasViews.
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Fields are bound first, then the listeners are attached, each guarded against a view missing
    // from the layout.
    this.blinkingView = ((View) finder.internalFindViewById( R.id.blinkingView));
    this.wordView = ((TextView) finder.internalFindViewById( R.id.wordView));
    this.meansView = ((TextView) finder.internalFindViewById( R.id.meansView));
    this.menusView = ((View) finder.internalFindViewById( R.id.menus));
    this.showWordLabel = ((TextView) finder.internalFindViewById( R.id.showWordLabel));
    this.showMeansLabel = ((TextView) finder.internalFindViewById( R.id.showMeansLabel));
    this.randomToggleLabel = ((TextView) finder.internalFindViewById( R.id.randomToggleLabel));
    this.showWordButton = ((FloatingActionButton) finder.internalFindViewById( R.id.showWord));
    this.showMeansButton = ((FloatingActionButton) finder.internalFindViewById( R.id.showMeans));
    this.randomToggleButton = ((FloatingActionButton) finder.internalFindViewById( R.id.randomToggle));
    this.playAndPauseButton = ((FloatingActionButton) finder.internalFindViewById( R.id.playAndPause));
    this.repeatToggleButton = ((FloatingActionButton) finder.internalFindViewById( R.id.repeatToggle));
    this.swipeButton = ((SwipeButton) finder.internalFindViewById( R.id.swipe));
    // prev, next and optionsMenu are needed only for their click listeners, so they stay local.
    View view_prev = ((View) finder.internalFindViewById( R.id.prev));
    View view_next = ((View) finder.internalFindViewById( R.id.next));
    View view_menu = ((View) finder.internalFindViewById( R.id.optionsMenu));
    if (playAndPauseButton!= null) {
      playAndPauseButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.playAndPause();
        }

      }
      );
    }
    if (view_prev!= null) {
      view_prev.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.loadPreviousWord();
        }

      }
      );
    }
    if (view_next!= null) {
      view_next.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.loadNextWord();
        }

      }
      );
    }
    if (view_menu!= null) {
      view_menu.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.toggleMenus();
        }

      }
      );
    }
    if (showWordButton!= null) {
      showWordButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.showWordButton();
        }

      }
      );
    }
    if (showMeansButton!= null) {
      showMeansButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.showMeansButton();
        }

      }
      );
    }
    if (randomToggleButton!= null) {
      randomToggleButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.randomToggleButton();
        }

      }
      );
    }
    if (repeatToggleButton!= null) {
      repeatToggleButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          BlinkingActivity_.this.repeatToggleButton();
        }

      }
      );
    }
    // Called last because it paints showWordButton and showMeansButton and hooks swipeButton, all
    // of which must be bound first.
    afterViewsWord();
  }

  /**
   * Builds the launch intent; the collectionType extra set here is the one loadExtras reads.
   */
  public static class IntentBuilder
      extends ActivityIntentBuilder<BlinkingActivity_.IntentBuilder>
  {

    private Fragment platformFragment;
    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, BlinkingActivity_.class);
    }

    public BlinkingActivity_.IntentBuilder setCollectionType(ListConstants.CollectionType collectionType) {
      super.extra("collectionType", collectionType);
      return this;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode){
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (platformFragment!= null) {
          platformFragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
