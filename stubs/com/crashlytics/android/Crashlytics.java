// Stand-in for com.crashlytics.android.Crashlytics, which no registry serves. No real crash
// reporting: nothing is collected or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, unlike Crashlytics, which has static log and logException.
 */
public class Crashlytics extends Kit {
}
