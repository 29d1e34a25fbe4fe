/*
 * Stateless companion helpers that read the context's current display metrics to convert dp to
 * pixels and to give the screen width.
 */
package net.fennorex.notesandfolders.utils

import android.content.Context

class DisplayHelper {

    companion object {

        /**
         * Density-independent pixels to pixels of this screen, rounded to the nearest pixel.
         */
        fun dpToPx(dp: Int, context: Context): Int {
            // At a density of 2.625, 8dp gives exactly 21 pixels and 144dp gives 378.
            return Math.round(dp * context.resources.displayMetrics.density)
        }

        fun getScreenWidth(context: Context): Int {
            // This is the width in pixels, not in dp.
            return context.resources.displayMetrics.widthPixels
        }

    }

}
