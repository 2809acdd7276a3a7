/*
 * Connects a GameFragment game screen to AndroidAnnotations view binding and threading. During
 * onCreate, initResources fills the inherited resource fields and registers this fragment on its
 * own notifier. onViewCreated then fires that notifier, and onViewChanged looks up the views,
 * wires the option buttons and calls afterViews. loadData and saveData run the superclass work on
 * BackgroundExecutor. showQuestion, showResult, onMessage and onItemSelected queue theirs on the
 * main thread through UiThreadExecutor. onDestroyView drops the view references, and the next view
 * creation binds them again.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortemex.app.evocab.ads.GameHelper;
import com.dortemex.app.evocab.commverbs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public final class GamePlayFragment extends GameFragment implements OnViewChangedListener, HasViews {
    /**
     * Owned by this fragment: onCreate makes it the current notifier while listeners register, and
     * onViewCreated fires it so onViewChanged runs.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    /**
     * Set by onCreateView and cleared in onDestroyView; internalFindViewById searches only inside
     * it.
     */
    private View rootView;

    public GamePlayFragment() {
        new HashMap<>();
    }

    /**
     * Runs from onCreate while binder is the current notifier, so the registration below attaches
     * this fragment to binder. getActivity() must be non-null here, and it is within onCreate.
     */
    private void initResources(Bundle savedInstanceState) {
        Resources res = getActivity().getResources();

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        gameType = res.getInteger(R.integer.game_type);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        transparentColor = ContextCompat.getColor(getActivity(), R.color.white_trans00);
        gameHelper = GameHelper.getInstance(getActivity());
    }

    /**
     * Each call returns a new Factory with its own argument set.
     */
    public static GamePlayFragment.Factory newFactory() {
        return new GamePlayFragment.Factory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The inherited view fields are cleared with the root so the fragment holds no destroyed
        // views; onViewChanged fills them again when a new view is created.
        rootView = null;

        meansView1 = null;
        meansView2 = null;
        meansView3 = null;
        scoreView = null;
        chronometer = null;
        countDown = null;
    }

    @Override
    protected void loadData() {
        // The superclass load runs inside a BackgroundExecutor task rather than inline. Any
        // Throwable it throws goes to the default uncaught exception handler instead of being
        // swallowed by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamePlayFragment.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showQuestion() {
        // The superclass call is wrapped in a Runnable for UiThreadExecutor.runTask with a 0L delay
        // instead of running here. showResult, onMessage and onItemSelected use the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamePlayFragment.super.showQuestion();
            }
        }, 0L);
    }

    @Override
    protected void showResult() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamePlayFragment.super.showResult();
            }
        }, 0L);
    }

    @Override
    protected void saveData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamePlayFragment.super.saveData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void onMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamePlayFragment.super.onMessage(message);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this fragment's notifier while the listeners are registered.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
        // initResources runs first, so gameType, the colors and gameHelper are already set when
        // the superclass onCreate runs.
        initResources(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps listeners registered later by other components
        // off this fragment's binder.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null both before onCreateView and after onDestroyView, so lookups in those
        // windows give null views instead of throwing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins; fragment_game_play is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_play, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated and the rootView assignment, because onViewChanged looks
        // up every view through internalFindViewById on this fragment.
        binder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Any id missing from the layout yields null, and the cast then leaves the field null.
        meansView1 = (TextView) viewFinder.internalFindViewById(R.id.meansView1);
        meansView2 = (TextView) viewFinder.internalFindViewById(R.id.meansView2);
        meansView3 = (TextView) viewFinder.internalFindViewById(R.id.meansView3);
        scoreView = (TextView) viewFinder.internalFindViewById(R.id.scoreView);
        chronometer = (Chronometer) viewFinder.internalFindViewById(com.daimajia.easing.R.id.chronometer);
        countDown = (TextView) viewFinder.internalFindViewById(R.id.countDown);
        // Buttons are added in bt01 to bt15 order and missing ones are skipped, so a list index
        // can differ from the id number: if bt03 is absent, bt04 sits at index 2.
        ArrayList<TextView> list = new ArrayList<>();

        TextView bt01 = (TextView) viewFinder.internalFindViewById(R.id.bt01);
        TextView bt02 = (TextView) viewFinder.internalFindViewById(R.id.bt02);
        TextView bt03 = (TextView) viewFinder.internalFindViewById(R.id.bt03);
        TextView bt04 = (TextView) viewFinder.internalFindViewById(R.id.bt04);
        TextView bt05 = (TextView) viewFinder.internalFindViewById(R.id.bt05);
        TextView bt06 = (TextView) viewFinder.internalFindViewById(R.id.bt06);
        TextView bt07 = (TextView) viewFinder.internalFindViewById(R.id.bt07);
        TextView bt08 = (TextView) viewFinder.internalFindViewById(R.id.bt08);
        TextView bt09 = (TextView) viewFinder.internalFindViewById(R.id.bt09);
        TextView bt10 = (TextView) viewFinder.internalFindViewById(R.id.bt10);
        TextView bt11 = (TextView) viewFinder.internalFindViewById(R.id.bt11);
        TextView bt12 = (TextView) viewFinder.internalFindViewById(R.id.bt12);
        TextView bt13 = (TextView) viewFinder.internalFindViewById(R.id.bt13);
        TextView bt14 = (TextView) viewFinder.internalFindViewById(R.id.bt14);
        TextView bt15 = (TextView) viewFinder.internalFindViewById(R.id.bt15);

        if (bt01 != null) {
            list.add(bt01);
            // Each button forwards the clicked view itself to onOptionClick, so the handler tells
            // options apart by the view it receives.
            bt01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt02 != null) {
            list.add(bt02);
            bt02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt03 != null) {
            list.add(bt03);
            bt03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt04 != null) {
            list.add(bt04);
            bt04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt05 != null) {
            list.add(bt05);
            bt05.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt06 != null) {
            list.add(bt06);
            bt06.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt07 != null) {
            list.add(bt07);
            bt07.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt08 != null) {
            list.add(bt08);
            bt08.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt09 != null) {
            list.add(bt09);
            bt09.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt10 != null) {
            list.add(bt10);
            bt10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt11 != null) {
            list.add(bt11);
            bt11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt12 != null) {
            list.add(bt12);
            bt12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt13 != null) {
            list.add(bt13);
            bt13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt14 != null) {
            list.add(bt14);
            bt14.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }
        if (bt15 != null) {
            list.add(bt15);
            bt15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(v);
                }
            });
        }

        // The list is published only after every found button has its listener.
        buttons = list;

        // Called last, so every view field and buttons are in place when afterViews runs.
        afterViews();
    }

    @Override
    protected void onItemSelected(final View option,  final int position) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamePlayFragment.super.onItemSelected(option, position);
            }
        }, 0L);
    }

    /**
     * Collects arguments through FragmentBuilder; build makes a new GamePlayFragment, gives it the
     * collected args bundle and returns it as a GameFragment.
     */
    public static class Factory extends FragmentBuilder<Factory, GameFragment> {
        public GameFragment build() {
            GamePlayFragment instance = new GamePlayFragment();
            instance.setArguments(args);
            return instance;
        }
    }
}
