package com.dortemex.app.evocab.ads;

import android.content.Context;

import g.a.a.e.b_2;
import g.a.a.e.c_2;
import g.a.a.e.d_2;
import g.a.a.e.e_2;
import g.a.a.e.h;
import g.a.a.e.i;

import java.util.HashSet;

/**
 * Everything is stored in the private SharedPreferences file "PrefsService". Each getter wraps one
 * key, and the given default applies when the key is absent.
 */
public final class AppPrefs extends h {
    public AppPrefs(Context context) {
        super(context.getSharedPreferences(
                "PrefsService", Context.MODE_PRIVATE
        ));
    }

    /**
     * Expiry in ms, compared with Calendar time in isAdFree. 0 means there is no ad-free period.
     */
    public e_2 getAdExpireTime() {
        return a("adExpireTime", 0L);
    }

    public b_2 isAutoSpeech() {
        return a("autoSpeech", false);
    }

    public d_2 getBgResId() {
        return a("bgResId", 0);
    }

    public d_2 getCategoryWordUid() {
        return a("categoryWordUid", 0);
    }

    public i getCheckedCategories() {
        return a("checkedCategories", new HashSet<String>(0));
    }

    public d_2 getCollectionType() {
        return a("collectionType", 0);
    }

    public d_2 getExecutedCount() {
        return a("executedCount", 0);
    }


    /**
     * This 0.85 default matches the fallback AdManager.applyFontScale passes when reading it.
     */
    public c_2 getFontScale() {
        return a("fontScale", 0.85f);
    }

    public b_2 isInitializedDb() {
        return a("initializedDb", false);
    }

    public d_2 getInitializedDbStatus() {
        return a("initializedDbStatus", 0);
    }


    public d_2 getInterval() {
        return a("interval", 10);
    }

    public e_2 getLockOffTime() {
        return a("lockOffTime", 0L);
    }

    public b_2 isShowMeans() {
        return a("showMeans", false);
    }

    public b_2 isShowWord() {
        return a("showWord", true);
    }

    /**
     * 1f is TextToSpeech's normal rate. AdManager applies it before every utterance.
     */
    public c_2 getSpeechRate() {
        return a("speechRate", 1f);
    }


    public d_2 getUnconsciousPosX() {
        return a("unconsciousPosX", 0);
    }

    public d_2 getUnconsciousPosY() {
        return a("unconsciousPosY", 0);
    }

    public b_2 isUseLockScreen() {
        return a("useLockScreen", false);
    }

    public b_2 isUseUnconscious() {
        return a("useUnconscious", false);
    }

}
