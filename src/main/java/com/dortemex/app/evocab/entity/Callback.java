/*
 * Base callback whose steps are all empty, so a subclass overrides only the steps it needs;
 * WordRepository.deliver calls them in order.
 */
package com.dortemex.app.evocab.entity;

/**
 * Result handler: before() comes first, then onSuccess or onError, then onFinish. Every step does
 * nothing unless overridden.
 */
public class Callback<T> {

    public void before() {
    }

    public void onSuccess(T result) {
    }

    public void onError() {
    }

    public void onFinish() {
    }
}
