package com.dortemex.app.evocab.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.c_2;

/**
     * Lifecycle observer that registers the subject with the event bus on create
     * and unregisters it on destroy.
     */
    public class EventBusObserver$AtCreateDestroy implements LifecycleObserver {

        private Object subject;

        public EventBusObserver$AtCreateDestroy(Object subject) {
            this.subject = subject;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // c is called only while a(subject) is false, so a repeated ON_CREATE for the same
            // subject adds nothing.
            if (!c_2.d().a(subject)) {
                c_2.d().c(subject);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // d runs unguarded on every ON_DESTROY, so it must tolerate a subject it does not
            // hold.
            c_2.d().d(subject);
        }

        // ignore onStart and onStop, onResume, onPause
    }
