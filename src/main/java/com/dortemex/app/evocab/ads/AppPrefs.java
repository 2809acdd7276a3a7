/*
 * Typed access to the private SharedPreferences file "PrefsService". Each getter returns an
 * AndroidAnnotations field wrapper bound to one key and its default; callers read with get() or
 * getOr() and write with put(). The getters keep no state of their own, so every read goes to the
 * preferences store.
 */
package com.dortemex.app.evocab.ads;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

import java.util.HashSet;

/**
 * Keys here must not change: renaming one silently falls back to its default for existing
 * installs.
 */
public final class AppPrefs extends SharedPreferencesHelper {
    public AppPrefs(Context context) {
        // Every instance opens the same private file, so separate AppPrefs objects share values.
        super(context.getSharedPreferences(
                "PrefsService", Context.MODE_PRIVATE
        ));
    }

    /**
     * Milliseconds since the epoch when the ad-free window ends. Default 0 means already expired,
     * so isAdFree stays false until a reward writes a future time.
     */
    public LongPrefField getAdExpireTime() {
        return longField("adExpireTime", 0L);
    }

    public BooleanPrefField isAutoSpeech() {
        return booleanField("autoSpeech", false);
    }

    public IntPrefField getBgResId() {
        return intField("bgResId", 0);
    }

    public IntPrefField getCategoryWordUid() {
        return intField("categoryWordUid", 0);
    }

    public StringSetPrefField getCheckedCategories() {
        // Default is an empty set, so nothing counts as checked until a set is stored.
        return stringSetField("checkedCategories", new HashSet<String>(0));
    }

    public IntPrefField getCollectionType() {
        return intField("collectionType", 0);
    }

    public IntPrefField getExecutedCount() {
        return intField("executedCount", 0);
    }

    public IntPrefField exitMode() {
        return intField("exitMode", 0);
    }


    /**
     * Same default as the fallback in applyFontScale.
     */
    public FloatPrefField getFontScale() {
        return floatField("fontScale", 0.85f);
    }

    public BooleanPrefField isInitializedDb() {
        return booleanField("initializedDb", false);
    }

    public IntPrefField getInitializedDbStatus() {
        return intField("initializedDbStatus", 0);
    }


    public IntPrefField getInterval() {
        return intField("interval", 10);
    }

    public LongPrefField getLockOffTime() {
        return longField("lockOffTime", 0L);
    }

    public IntPrefField reviewProgress() {
        return intField("reviewProgress", 0);
    }

    public LongPrefField sessionTime() {
        return longField("sessionTime", 0L);
    }

    public BooleanPrefField isShowMeans() {
        return booleanField("showMeans", false);
    }

    public BooleanPrefField isShowWord() {
        return booleanField("showWord", true);
    }

    /**
     * Default 1f, the normal rate passed to TextToSpeech.setSpeechRate by speak.
     */
    public FloatPrefField getSpeechRate() {
        return floatField("speechRate", 1f);
    }

    public IntPrefField studyProgress() {
        return intField("studyProgress", 0);
    }


    public IntPrefField getUnconsciousPosX() {
        return intField("unconsciousPosX", 0);
    }

    public IntPrefField getUnconsciousPosY() {
        return intField("unconsciousPosY", 0);
    }

    public BooleanPrefField isUseLockScreen() {
        return booleanField("useLockScreen", false);
    }

    public BooleanPrefField isUseUnconscious() {
        return booleanField("useUnconscious", false);
    }

}
