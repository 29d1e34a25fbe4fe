/*
 * A section header for a list laid out by StaggeredGridLayoutManager. Setting connectedDataObject
 * shows that object's otherText, replacing the default text set in init. init also posts a change
 * to the layout params that fixes the height at 40dp and spans all columns. appear fades and
 * slides the header in after a delay taken from startTimestamp and from the header's position in
 * the main activity's element list. recyclerViewAdapter and connectedDataObject must be set before
 * appear runs with animation.
 */
package net.fennorex.notesandfolders.main

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import java.util.Calendar
import net.fennorex.notesandfolders.utils.AnimationHelper
import net.fennorex.notesandfolders.utils.DisplayHelper

class CustomViewSubheader : TextView {

    var connectedDataObject: ExplorerData? = null
        set(value) {
            field = value
            this@CustomViewSubheader.text = value?.otherText
        }

    lateinit var recyclerViewAdapter: RecyclerViewAdapter

    /**
     * This is a target start time in milliseconds, and appear subtracts the current time from it.
     * With startTimestamp 100ms ahead, appearPause 50 and index 3, the delay is 100 + 150 = 250ms.
     */
    var startTimestamp: Long = -1

    //// LIFECYCLE
    ////////////////////////////////////////////////////////////////////
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        init(context)

    }

    constructor(context: Context) : super(context) {

        init(context)

    }

    lateinit var rootChild: View

    //// INIT
    ////////////////////////////////////////////////////////////////////
    fun init(context: Context){

        // This is posted because layoutParams exist only once a parent has added the view, and the
        // cast requires that parent to use StaggeredGridLayoutManager.
        this.post {
            val layoutParams = this.layoutParams as StaggeredGridLayoutManager.LayoutParams

            layoutParams.height = DisplayHelper.dpToPx(40, context)
            layoutParams.isFullSpan = true

            this.layoutParams = layoutParams
        }

        this.text = "Notizen in Home"
        this.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        this.gravity = Gravity.CENTER_VERTICAL

    }

    fun initNewBind(){}

    // ANIMATIONS
    ///////////////////////////////////////////////////////////////
    private fun appear(withAnimation: Boolean){

        if(!withAnimation){
            this.visibility = View.VISIBLE
            return
        }

        this.alpha = 0f
        // The header starts 8 × 48dp = 384dp below its final place.
        this.translationY = 8 * DisplayHelper.dpToPx(48, this@CustomViewSubheader.context).toFloat()

        val animDuration = 225L
        val startDelay = startTimestamp - Calendar.getInstance().timeInMillis

        // An object that is not in the list gives index -1, and so a negative pause.
        val itemIndex = recyclerViewAdapter.mainActivity.openFolder_allElements.indexOf(this.connectedDataObject!!)
        val afterPause = recyclerViewAdapter.appearPause * itemIndex

        this.animate().setDuration(animDuration)
                .setStartDelay(startDelay + afterPause)
                .translationY(0f)
                .alpha(1f)
                .setInterpolator(AnimationHelper.getAnimCurve("enter"))
                .withStartAction{
                    // Visibility switches only once the start delay has passed.
                    this.visibility = View.VISIBLE
                }
                .start()

    }
}
