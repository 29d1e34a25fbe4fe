/*
 * A list-item view that shows one note's text, lets the user toggle its selection, and opens an
 * overflow menu with edit, move, delete and select actions. Assigning connectedDataObject redraws
 * the text and the selection look without animation. Every touch and menu path checks the shared
 * selection mode in vGlobalVars first. A toggle goes through userSelect or userUnselect, which set
 * the data flag, animate the colours and report the id to recyclerViewAdapter.mainActivity.
 * Drawing of children is clipped to a rounded rectangle that onSizeChanged rebuilds.
 */
package net.fennorex.notesandfolders.main

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import java.util.Calendar

import kotlinx.android.synthetic.main.custom_view_note.view.*

import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.AnimationHelper
import net.fennorex.notesandfolders.utils.DisplayHelper

class CustomViewNote : ConstraintLayout
{
    // Both constructors end in init, so the layout, menu and touch listeners exist whichever
    // constructor the inflater or code uses.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context) : super(context) { init(context) }

    // Epoch milliseconds that initNewBind compares with the current time; -1 is the unset default.
    var startTimestamp = -1L

    // View.inflate with a non-null root attaches the layout to it and returns that root, so this
    // holds this view itself.
    lateinit var rootChild: View

    // Must be assigned before initNewBind runs and before any menu or selection action, since they
    // all reach mainActivity through it; reading it unset throws.
    lateinit var recyclerViewAdapter: RecyclerViewAdapter

    // Each assignment, null included, refreshes the text and the selection look. With null, the
    // text is cleared and the view is drawn unselected.
    var connectedDataObject: ExplorerData? = null
        set(value) { field = value; adaptToData() }

    // Tracks the colours actually shown, kept apart from the data flag, so visualSelect and
    // visualUnselect animate only on a real change of look.
    private var _visuallySelected = false

    fun init(context: Context)
    {
        rootChild = ConstraintLayout.inflate(context, R.layout.custom_view_note, this)
        // Elevation and minimum height are given in dp and converted to pixels for the current
        // display.
        this.elevation = DisplayHelper.dpToPx(2, context).toFloat()
        this.background = ContextCompat.getDrawable(context, R.drawable.background_round10dp)

        this.minHeight = DisplayHelper.dpToPx(96, context)
        // The text field gets the same 96 dp minimum so a short note still fills the card.
        findViewById<TextView>(R.id.noteEditText).minHeight = DisplayHelper.dpToPx(96, context)

        //handling overflow menu interaction
        val popup = PopupMenu(context, findViewById<View?>(R.id.helper), Gravity.RIGHT)
        // No action is taken in cut mode. Edit and select_unselect report the click as handled;
        // delete and move reach the trailing false.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId)
            {
                R.id.delete -> {
                    if(vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        if (connectedDataObject != null) {
                            recyclerViewAdapter.mainActivity.removeFolderOrNote(connectedDataObject!!)
                        }
                    }
                }
                R.id.edit -> {
                    if(vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        recyclerViewAdapter.mainActivity.editNote(connectedDataObject!!._id, recyclerViewAdapter.mainActivity.fragmentManager, "?")
                    }
                    return@setOnMenuItemClickListener true
                }
                R.id.select_unselect -> {
                    if(vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        // The flag is flipped here and then set again by userSelect or
                        // userUnselect, which also update the look and notify the activity.
                        connectedDataObject?.selected = !(connectedDataObject?.selected!!)
                        if (connectedDataObject?.selected!!) userSelect() else userUnselect()
                    }
                    return@setOnMenuItemClickListener true
                }
                R.id.move -> {
                    if(vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        recyclerViewAdapter.mainActivity.cutSingle(connectedDataObject!!)
                    }
                }
            }
            false
        }
        val inflater = popup.menuInflater
        popup.menu.clear()
        inflater.inflate(R.menu.overflow_note, popup.menu)
        findViewById<ImageView>(R.id.overflowButton_icon).setOnClickListener {
            // The title is refreshed on each open, so it matches the selection state at that
            // moment.
            popup.menu.findItem(R.id.select_unselect).title =
                    if(connectedDataObject?.selected!!) this@CustomViewNote.resources.getString(R.string.action_auswahl_aufheben_einzeln) else this@CustomViewNote.resources.getString(R.string.action_auswaehlen)
            // In cut mode only select_unselect can be enabled, and only while the user is in the
            // folder where the cut started. For example, with current folder 5 and selection
            // folder 5 it is enabled; with current folder 7 it is disabled. Outside cut mode all
            // four items are enabled.
            if(vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT)
            {
                popup.menu.findItem(R.id.select_unselect).isEnabled = vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder
                popup.menu.findItem(R.id.edit).isEnabled = false
                popup.menu.findItem(R.id.move).isEnabled = false
                popup.menu.findItem(R.id.delete).isEnabled = false

            }
            else
            {
                popup.menu.findItem(R.id.select_unselect).isEnabled = true
                popup.menu.findItem(R.id.edit).isEnabled = true
                popup.menu.findItem(R.id.move).isEnabled = true
                popup.menu.findItem(R.id.delete).isEnabled = true
            }
            popup.show()
        }

        //selection touchfield on longclick
        findViewById<View>(R.id.selectFieldRight).setOnLongClickListener { view ->
            if (
                    (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) ||
                    (vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder)
            ) {
                // A long press toggles in any mode except cut mode. In cut mode it toggles only
                // inside the folder the cut started in.
                connectedDataObject?.selected = !(connectedDataObject?.selected!!)
                if (connectedDataObject?.selected!!) userSelect() else userUnselect()
            }
            true
        }

        //selection touchfield on click
        findViewById<View>(R.id.selectFieldRight).setOnClickListener { view ->
            if (
                    (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING) ||
                    (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT &&
                            vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder)
            ) {
                // A plain tap toggles only when a selection is already ongoing, or in cut mode
                // inside the origin folder. In other cases the first selection has to start with a
                // long press.
                connectedDataObject?.selected = !(connectedDataObject?.selected!!)
                if (connectedDataObject?.selected!!) userSelect() else userUnselect()
            }
        }

        //consume the long click that the touch handler triggers itself
        var longClick = false
        // The delayed toggle sets consumeClick just before it calls performLongClick. The
        // long-click listener then returns true exactly once and clears the flag.
        var consumeClick = false
        findViewById<TextView>(R.id.noteEditText).setOnLongClickListener {
            var result = false
            if(consumeClick)
            {
                consumeClick = false
                result = true
            }
            return@setOnLongClickListener result
        }

        //click on note field without longclick
        var clickStarted = 0L
        // Touches are taken over only in the selection modes. Otherwise false is returned and the
        // text field handles them as usual.
        findViewById<TextView>(R.id.noteEditText).setOnTouchListener { v, event ->
            if(
                (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING) ||
                (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT &&
                        vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder)
            ) {
                //ACTION_DOWN
                if(event.action == MotionEvent.ACTION_DOWN) {
                    clickStarted = System.currentTimeMillis()
                    // This captures the time stamp of this touch, so the delayed check can tell
                    // whether it still belongs to the same press.
                    val clickStartedTemp = clickStarted

                    //a touch still held after 300 ms counts as long click
                    postDelayed({
                        // A later ACTION_DOWN, ACTION_UP or ACTION_CANCEL overwrites clickStarted, so this
                        // delayed toggle runs only if the same touch is still held. For example,
                        // down at t and up at t+200 sets clickStarted to 0, so the check at t+300
                        // fails and nothing happens.
                        if (clickStarted == clickStartedTemp) {
                            // Marks that this press has already toggled, so the following
                            // ACTION_UP does not toggle a second time.
                            longClick = true
                            connectedDataObject?.selected = !(connectedDataObject?.selected!!)
                            if (connectedDataObject?.selected!!) userSelect() else userUnselect()
                            consumeClick = true
                            // This goes through the long-click listener above, which returns true
                            // because consumeClick is now set.
                            findViewById<TextView>(R.id.noteEditText).performLongClick()
                        }
                    }, 300)
                }
                //ACTION_UP
                if(event.action == MotionEvent.ACTION_UP) {
                    clickStarted = 0L
                    // For example, a press held 400 ms toggles at 300 ms, and the release then
                    // sees longClick true and does nothing, so there is one toggle in total. A 100
                    // ms tap leaves longClick false and toggles here on release.
                    val allowWork = !longClick
                    longClick = false
                    // The mode is checked again at release, because the shared global mode may
                    // have changed while the finger was down.
                    if (
                            (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING) ||
                            (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT &&
                                    vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder)
                    ) {
                        if (allowWork) {
                            connectedDataObject?.selected = !(connectedDataObject?.selected!!)
                            if (connectedDataObject?.selected!!) userSelect() else userUnselect()
                        }
                    }
                }
                //ACTION_CANCEL, e.g. when the list starts scrolling: the touch ends without a toggle
                if(event.action == MotionEvent.ACTION_CANCEL) {
                    clickStarted = 0L
                    longClick = false
                }
                // Returning true consumes the event, so the text field does not process the touch
                // itself.
                return@setOnTouchListener true
            } else {
                return@setOnTouchListener false
            }
        }
    }

    fun initNewBind()
    {
        // The animation is requested while the current time is before startTimestamp plus the
        // item's list index times appearPause. For example, start 1000, index 3 and pause 50 give
        // a deadline of 1150, so a bind at 1100 animates and a bind at 1200 does not. If the
        // object is not in the list, indexOf gives -1.
        var withAnimation = ((startTimestamp + (recyclerViewAdapter.mainActivity.openFolder_allElements.indexOf(connectedDataObject!!) * recyclerViewAdapter.appearPause)) > Calendar.getInstance().timeInMillis)
        appear(withAnimation)
    }

    private fun appear(withAnimation: Boolean)
    {
        //nothing
    }

    override fun dispatchDraw(canvas: Canvas)
    {
        // Save and restore keep the clip limited to the children's drawing.
        val check = canvas.save()
        // Children are clipped to the rounded rectangle built in onSizeChanged, so their corners
        // do not spill past the card's outline.
        canvas.clipPath(mMaskingClip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(check)
    }

    var mMaskingClip = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)
        // A 10 dp corner radius, converted to pixels.
        val radius = DisplayHelper.dpToPx(10, context).toFloat()
        // The path is reset first so that rectangles from earlier sizes do not pile up in the
        // clip.
        mMaskingClip.reset()
        mMaskingClip.addRoundRect(0f, 0f, w.toFloat(), h.toFloat(), radius, radius, Path.Direction.CW)
        mMaskingClip.close()
    }

    private fun adaptToData()
    {
        findViewById<TextView>(R.id.noteEditText).text = connectedDataObject?.n_text
        
        // Binding uses no animation, so a recycled view shows its state at once.
        if(connectedDataObject?.selected == true)
        {
            visualSelect(false)
        }
        else
        {
            visualUnselect(false)
        }
    }

    fun userSelect(pWithAnimation: Boolean = true)
    {
        // Order matters: the data flag, then the look, then the activity is told the id as an Int.
        connectedDataObject?.selected = true
        visualSelect(pWithAnimation)
        recyclerViewAdapter.mainActivity.idSelected(connectedDataObject!!._id.toInt())
    }

    fun userUnselect(pWithAnimation: Boolean = true)
    {
        // This mirrors userSelect: the flag is cleared, the look is reverted, and the activity is
        // told the id was unselected.
        connectedDataObject?.selected = false
        visualUnselect(pWithAnimation)
        recyclerViewAdapter.mainActivity.idUnselected(connectedDataObject!!._id.toInt())
    }

    fun visualSelect(pWithAnimation: Boolean = true)
    {
        //animate
        val factor = if(pWithAnimation && _visuallySelected == false) 1 else 0
        // factor is taken before the flag is updated, so the animation runs only when the view was
        // unselected. Already-selected views get durations of 225 * 0 = 0 ms.
        _visuallySelected = true

        val typedValue = TypedValue()
        // The resolved theme attribute's data is used directly as the selection colour.
        this@CustomViewNote.context.theme.resolveAttribute(R.attr.folderSelectTouchFieldLight, typedValue, true)

        //animate the background from white to the selection color
        AnimationHelper.animationWrapper_backgroundColor(backgroundView, Color.rgb(255, 255, 255), typedValue.data,
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))

        //bring the text to white
        AnimationHelper.animationWrapper_textColor(noteEditText, noteEditText.currentTextColor, Color.rgb(255, 255, 255),
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))

        //also animate the little overflowIcon
        val animator = ValueAnimator.ofArgb(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255))
        // Each animation frame tints the overflow icon with the interpolated colour.
        animator.addUpdateListener { valueAnimator2 ->
            findViewById<ImageView>(R.id.overflowButton_icon).setColorFilter(valueAnimator2.animatedValue as Int, PorterDuff.Mode.SRC_IN)
        }
        // The duration is 225 ms when animating and 0 ms otherwise, which applies the end colour
        // at once.
        animator.duration = 225 * factor.toLong()
        animator.interpolator = AnimationHelper.getAnimCurve("move")
        animator.start()
        // The selected icon goes fully opaque; the unselected one returns to 0.54 alpha.
        AnimationHelper.animationWrapper_alpha(overflowButton_icon, overflowButton_icon.alpha, 1f,
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))
    }

    fun visualUnselect(pWithAnimation: Boolean = true)
    {
        //animate
        val factor = if(pWithAnimation && _visuallySelected == true) 1 else 0
        // factor is taken before the flag is updated, so the fade back animates only when the view
        // was shown as selected.
        _visuallySelected = false

        val typedValue = TypedValue()
        this@CustomViewNote.context.theme.resolveAttribute(R.attr.folderSelectTouchFieldLight, typedValue, true)

        //animate the background from the selection color back to white
        AnimationHelper.animationWrapper_backgroundColor(backgroundView, typedValue.data, Color.rgb(255, 255, 255),
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))

        //bring the text back to black
        AnimationHelper.animationWrapper_textColor(noteEditText, noteEditText.currentTextColor, Color.rgb(0, 0, 0),
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))

        //also animate the little overflowIcon
        val animator = ValueAnimator.ofArgb(Color.rgb(255, 255, 255), Color.rgb(0, 0, 0))
        animator.addUpdateListener { valueAnimator2 ->
            findViewById<ImageView>(R.id.overflowButton_icon).setColorFilter(valueAnimator2.animatedValue as Int, PorterDuff.Mode.SRC_IN)
        }
        animator.duration = 225 * factor.toLong()
        animator.interpolator = AnimationHelper.getAnimCurve("move")
        animator.start()
        // The icon fades back to 0.54 alpha, the resting value used for unselected notes.
        AnimationHelper.animationWrapper_alpha(overflowButton_icon, overflowButton_icon.alpha, 0.54f,
                225 * factor.toLong(), 0, AnimationHelper.getAnimCurve("move"))
    }

    companion object {
        const val TAG = "MTAG: CustomViewNote"
    }
}
