/*
 * Converts pixels to dp by dividing by density; 300 at 2.0 gives 150.0.
 */
package com.soldetra.timeguru

import android.content.Context

fun Context.pxToDp(px: Int): Float {
    return px / resources.displayMetrics.density
}
