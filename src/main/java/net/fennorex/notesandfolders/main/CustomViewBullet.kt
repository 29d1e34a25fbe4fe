/*
 * A bullet row that inflates its layout into itself and shows text in the inflated bulletText
 * view. Both constructors run init, so that view exists before text is set, and the row's measured
 * height follows that text view.
 */
package net.fennorex.notesandfolders.main

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.fennorex.notesandfolders.R

class CustomViewBullet : ConstraintLayout {
    companion object {
        const val TAG = "CustomViewBullet"
    }

    lateinit var myRootView: View

    var myTextView: TextView? = null

    var myBackground: ImageView? = null

    var vAttrs: AttributeSet? = null

    var text: String = ""
        set(value) {
            findViewById<TextView>(R.id.bulletText).text = value
        }

    var subheaderText: String = ""

    //// ANCHOR LIFECYCLE
    ///////////////////////////////////
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.vAttrs = attrs

        init(context)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    //// ANCHOR INIT
    ///////////////////////////////////
    fun init(context: Context) {
        // With this row as the parent, the layout's views become its children and the returned
        // root is this row itself.
        val rootView = ConstraintLayout.inflate(context, R.layout.custom_view_bullet, this)
        this.myRootView = rootView
    }

    ////// ANCHOR MEASURE
    ///////////////////////////////////
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val bulletTextView = findViewById<TextView>(R.id.bulletText)

        // The height is read from bulletText after super has measured it, so the row is exactly as
        // tall as its text.
        this.setMeasuredDimension(widthMeasureSpec, bulletTextView.measuredHeight)
    }
}
