/*
 * Ties event bus registration to an Android lifecycle. An owner adds one of these observers, and
 * the annotated methods register the subject when its span opens and unregister it when the span
 * closes. Each opening method checks isRegistered first, because greenrobot EventBus throws if the
 * same subscriber is registered twice. Unregistering a subscriber that is not registered only logs
 * a warning in that library, so the closing methods call unregister without a check.
 */
package com.dortemex.app.evocab.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the lifecycle observers that keep a subject registered with the default event bus while
 * its owner is in the matching lifecycle span.
 */
public class EventBusObserver {

    /**
     * Lifecycle observer that registers the subject with the event bus on create
     * and unregisters it on destroy.
     */
    public static class AtCreateDestroy implements LifecycleObserver {

        private Object subject;

        public AtCreateDestroy(Object subject) {
            this.subject = subject;
        }

        /**
         * These methods run only after the owner has passed this observer to
         * getLifecycle().addObserver.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // c is called only while a(subject) is false, so a repeated ON_CREATE for the same
            // subject adds nothing.
            if (!EventBus.getDefault().isRegistered(subject)) {
                // Registration scans the subject for @Subscribe methods, and EventBus throws if it
                // finds none.
                EventBus.getDefault().register(subject);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // d runs unguarded on every ON_DESTROY, so it must tolerate a subject it does not
            // hold.
            EventBus.getDefault().unregister(subject);
        }

        // ignore onStart and onStop, onResume, onPause
    }

    /**
     * Lifecycle observer that registers the subject with the event bus on start
     * and unregisters it on stop.
     */
    public static class AtStartStop implements LifecycleObserver {

        private Object subject;

        /**
         * Same contract as AtCreateDestroy, over the start and stop span instead.
         */
        public AtStartStop(Object subject) {
            this.subject = subject;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // ON_START recurs each time the owner becomes visible again, hence the a(subject)
            // guard before c.
            if (!EventBus.getDefault().isRegistered(subject)) {
                EventBus.getDefault().register(subject);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            // Paired with onStart; a single owner may cycle start and stop many times.
            EventBus.getDefault().unregister(subject);
        }

        // Ignore Create and Destroy
    }

    /**
     * Lifecycle observer that registers the subject with the event bus on resume
     * and unregisters it on pause.
     */
    public static class AtResumePause implements LifecycleObserver {

        private Object subject;

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            // Removal happens on each pause, so the subject is out between pause and the next
            // resume.
            EventBus.getDefault().unregister(subject);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // Guarded like the other observers, because resume recurs many times within one
            // create/destroy span.
            if (!EventBus.getDefault().isRegistered(subject)) {
                EventBus.getDefault().register(subject);
            }
        }

        // Ignore create and destroy
    }
}
