// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no registry serves. No real
// crash reporting or analytics.
package io.fabric.sdk.android;

/**
 * No abstract getVersion or getIdentifier, unlike Fabric's Kit.
 */
public abstract class Kit {
}
