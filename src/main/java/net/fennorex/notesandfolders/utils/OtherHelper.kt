/*
 * Measures how much space a string would take in a given TextView, using a fresh paint that copies
 * the view's text size and typeface.
 */
package net.fennorex.notesandfolders.utils

import android.graphics.Color
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView

class OtherHelper {

    companion object {

        /**
         * Lays the text out with StaticLayout at the view's inner width (width minus left and
         * right padding), so the returned pixel height includes line wrapping. The view's width is
         * therefore only meaningful once it has been laid out.
         */
        fun calculateTextHeight(text: String, textView: TextView): Float {
            val textPaint = TextPaint()
            textPaint.isAntiAlias = true
            textPaint.textSize = textView.textSize
            textPaint.color = Color.BLACK
            textPaint.typeface = textView.typeface

            val staticLayout = StaticLayout(
                    text,
                    textPaint,
                    (textView.width - textView.paddingLeft - textView.paddingRight),
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    false
            )

            return staticLayout.height.toFloat()
        }

        /**
         * Returns the width of the tight glyph bounds on a single line, with no wrapping, so it
         * can differ from the advance width that measureText reports.
         */
        fun calculateTextWidth(text: String, textView: TextView): Float {
            val textPaint = TextPaint()
            textPaint.isAntiAlias = true
            textPaint.textSize = textView.textSize
            textPaint.color = Color.BLACK
            textPaint.typeface = textView.typeface

            val bounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, bounds)
            return bounds.width().toFloat()
        }

    }

}
