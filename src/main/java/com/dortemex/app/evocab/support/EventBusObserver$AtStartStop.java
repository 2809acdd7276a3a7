package com.dortemex.app.evocab.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.c_2;

/**
     * Lifecycle observer that registers the subject with the event bus on start
     * and unregisters it on stop.
     */
    public class EventBusObserver$AtStartStop implements LifecycleObserver {

        private Object subject;

        public EventBusObserver$AtStartStop(Object subject) {
            this.subject = subject;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // ON_START recurs each time the owner becomes visible again, hence the a(subject)
            // guard before c.
            if (!c_2.d().a(subject)) {
                c_2.d().c(subject);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            // Paired with onStart; a single owner may cycle start and stop many times.
            c_2.d().d(subject);
        }

        // Ignore Create and Destroy
    }
