// Stand-in for Fabric, which no registry serves: crash reporting is a service that is not rebuilt here,
// so starting it with its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The real with takes Kit varargs, starts them and returns a Fabric instance; this returns
     * nothing.
     */
    public static void with(Context context, Object... kits) {
    }
}
