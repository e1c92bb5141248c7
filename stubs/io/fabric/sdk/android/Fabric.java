// Stand-in for the Fabric kit loader of crash reporting: it keeps the kits it was given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Object[] kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
