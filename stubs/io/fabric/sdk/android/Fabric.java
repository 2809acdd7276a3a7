// Stand-in for io.fabric.sdk.android.Fabric, which no registry serves. No real crash reporting or
// analytics: the kits are kept and nothing is started or sent.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * The first call sets up the one instance; later calls return it unchanged.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
