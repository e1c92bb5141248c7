// Stand-in for the Calldorado caller-ID ad SDK, which no registry here serves and which is not rebuilt:
// starting it records only that it was started.
package com.calldorado;

import android.content.Context;

public class Calldorado {
    public static Context started;

    public static void startCalldorado(Context context) {
        started = context;
    }
}
