// Stand-in for Fabric, the crash-report service's starter, which no registry serves: it only
// notes in logcat which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "with " + kits.length + " kits for " + context.getPackageName());
    }
}
