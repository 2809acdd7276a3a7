package com.dortemex.app.evocab.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.c_2;

/**
     * Lifecycle observer that registers the subject with the event bus on resume
     * and unregisters it on pause.
     */
    public class EventBusObserver$AtResumePause implements LifecycleObserver {

        private Object subject;

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            // Removal happens on each pause, so the subject is out between pause and the next
            // resume.
            c_2.d().d(subject);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // Guarded like the other observers, because resume recurs many times within one
            // create/destroy span.
            if (!c_2.d().a(subject)) {
                c_2.d().c(subject);
            }
        }

        // Ignore create and destroy
    }
