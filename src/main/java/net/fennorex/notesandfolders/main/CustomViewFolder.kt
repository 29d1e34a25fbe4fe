/*
 * Shows one folder as a rounded, fixed-height row in a staggered grid, and turns taps, long
 * presses and overflow-menu picks into selection changes, folder opening or calls on the adapter's
 * mainActivity. Every handler first reads the shared vGlobalVars selection mode, so the same
 * gesture behaves differently in cut mode. Selection is kept both in the bound ExplorerData's
 * selected flag and in this view's own drawn state. Assigning connectedDataObject redraws the row
 * without animation, and user actions animate the change and report the item id to the activity.
 * Both recyclerViewAdapter and connectedDataObject must be set before any user interaction,
 * because the handlers dereference them with !!.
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
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import java.util.Calendar
import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.AnimationHelper
import net.fennorex.notesandfolders.utils.DisplayHelper

class CustomViewFolder : ConstraintLayout {

    companion object {
        const val TAG = "MTAG: CustomViewFolder"
    }

    /**
     * Records which colors are currently drawn, apart from the model flag, so the visual methods
     * can tell whether a change is real and animate only then.
     */
    private var _visuallySelected: Boolean = false
    lateinit var recyclerViewAdapter: RecyclerViewAdapter
    /**
     * The setter calls adaptToData, so every bind refreshes the name and the selection colors at
     * once, without animation.
     */
    var connectedDataObject: ExplorerData? = null
        set(value) {
            field = value
            adaptToData()
        }
    lateinit var rootChild: View
    /**
     * Target folder for openThisFolder, held on the view rather than read from
     * connectedDataObject, so it must be assigned separately at bind time.
     */
    var f_isLocation: String? = null
    /**
     * Reference time for the entry animation delay, where -1 means no time has been set.
     */
    var startTimestamp: Long = -1

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context): super(context) {
        init(context)
    }

    private fun init(context: Context) {
        // inflate attaches the layout to this view and returns this view, so rootChild is the
        // folder itself.
        this.rootChild = inflate(context, R.layout.custom_view_folder, this)
        this.elevation = DisplayHelper.dpToPx(2,context).toFloat()
        this.background = ContextCompat.getDrawable(context, R.drawable.background_round10dp)
        // Layout params exist only after the RecyclerView adds the view, so the change is posted.
        // The cast assumes a StaggeredGridLayoutManager parent, and full span makes the folder
        // fill a whole row.
        this.post {
            val new_layoutParams = this.layoutParams as StaggeredGridLayoutManager.LayoutParams
            new_layoutParams.isFullSpan = true
            this.layoutParams = new_layoutParams
        }
        // Ongoing selection toggles the item. In cut mode a selected item is unselected and an
        // unselected one opens. In every other mode a tap opens the folder.
        this.setOnClickListener {
            if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING) {
                this.connectedDataObject?.selected = !this.connectedDataObject!!.selected
                if (this.connectedDataObject!!.selected) {
                    userSelect()
                }else {
                    userUnselect()
                }
            } else if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                if (this.connectedDataObject!!.selected) {
                    this.connectedDataObject?.selected = !this.connectedDataObject!!.selected
                    userUnselect()
                }else {
                    openThisFolder()
                }

            }else {
                openThisFolder()
            }
        }
        // In cut mode a long press toggles only inside the folder where the selection began.
        // Returning true consumes the event, so no click follows.
        this.setOnLongClickListener {
            if (
                vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT ||
                vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder
            ) {
                this.connectedDataObject?.selected = !this.connectedDataObject!!.selected
                if (this.connectedDataObject!!.selected) {
                    userSelect()
                }else {
                    userUnselect()
                }
            }
            true
        }
        // The popup is anchored to the helper child view rather than to the overflow button.
        val overflowMenuPopup = PopupMenu(context, this.findViewById<View>(R.id.helper), Gravity.RIGHT)
        overflowMenuPopup.setOnMenuItemClickListener {menuItem ->
            when(menuItem.itemId) {
                R.id.open -> {
                    // In cut mode only folders that are not part of the selection can be opened.
                    if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        if (!this.connectedDataObject!!.selected) {
                            openThisFolder()
                        }
                    }else {
                        openThisFolder()
                    }
                    false
                }
                R.id.move -> {
                    if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        this.recyclerViewAdapter.mainActivity.cutSingle(this.connectedDataObject!!)
                    }
                    false
                }
                R.id.delete -> {
                    if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        if (this.connectedDataObject != null) {
                            this.recyclerViewAdapter.mainActivity.removeFolderOrNote_withConfirmation(this.connectedDataObject!!)
                        }
                    }
                    false
                }
                R.id.rename -> {
                    if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                        // Renaming uses the data object's f_isLocation, not this view's field.
                        this.recyclerViewAdapter.mainActivity.renameFolder(this.connectedDataObject!!.f_isLocation, this.recyclerViewAdapter.mainActivity.fragmentManager, "?")
                        true
                    }else {
                        false
                    }
                }
                R.id.select_unselect -> {
                    if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT ||
                        vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder
                    ) {
                        this.connectedDataObject?.selected = !this.connectedDataObject!!.selected
                        if (this.connectedDataObject!!.selected) {
                            userSelect()
                        }else {
                            userUnselect()
                        }
                    }
                    true
                }
                else -> false
            }
        }
        // The menu is built once here; each later press of the overflow button only updates titles
        // and enabled flags.
        overflowMenuPopup.menu.clear()
        overflowMenuPopup.menuInflater.inflate(R.menu.overflow_folder, overflowMenuPopup.menu)
        this.findViewById<ConstraintLayout>(R.id.overflowButton).setOnClickListener {
            // The title is set again before every show because selection can change between
            // openings.
            overflowMenuPopup.menu.findItem(R.id.select_unselect).title = resources.getString(if (this.connectedDataObject!!.selected) R.string.action_auswahl_aufheben_einzeln else R.string.action_auswaehlen)
            // These flags mirror the guards in the item listener: in cut mode rename, move and
            // delete are greyed out, select works only in the folder where selection started, and
            // open works only for unselected items.
            if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                overflowMenuPopup.menu.findItem(R.id.select_unselect).isEnabled = vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder
                overflowMenuPopup.menu.findItem(R.id.open).isEnabled = !this.connectedDataObject!!.selected
                overflowMenuPopup.menu.findItem(R.id.rename).isEnabled = false
                overflowMenuPopup.menu.findItem(R.id.move).isEnabled = false
                overflowMenuPopup.menu.findItem(R.id.delete).isEnabled = false
            }else {
                overflowMenuPopup.menu.findItem(R.id.select_unselect).isEnabled = true
                overflowMenuPopup.menu.findItem(R.id.open).isEnabled = true
                overflowMenuPopup.menu.findItem(R.id.rename).isEnabled = true
                overflowMenuPopup.menu.findItem(R.id.move).isEnabled = true
                overflowMenuPopup.menu.findItem(R.id.delete).isEnabled = true
            }
            overflowMenuPopup.show()
        }
    }

    /**
     * Rounded-rectangle clip for the children, rebuilt whenever the size changes.
     */
    var mMaskingClip: Path = Path()

    /**
     * Children are clipped to the rounded mask. Restoring to the saved count keeps that clip from
     * affecting drawing done after this view.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val saveState = canvas.save()
        canvas.clipPath(mMaskingClip)
        super.dispatchDraw(canvas)

        canvas.restoreToCount(saveState)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val maskRadius = DisplayHelper.dpToPx(10, context).toFloat()
        mMaskingClip.reset()
        // The path covers the whole view with a 10dp corner radius, so child backgrounds cannot
        // paint past the rounded corners.
        mMaskingClip.addRoundRect(0.0f, 0.0f, w.toFloat(), h.toFloat(), maskRadius, maskRadius, Path.Direction.CW)
        mMaskingClip.close()
    }

    /**
     * The parent's specs are overridden. Width is the screen width minus 16dp and height is fixed
     * at 48dp. For example, with a 1080 px screen and dpToPx(16) = 48, the width is 1032 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        setMeasuredDimension(
                View.MeasureSpec.makeMeasureSpec(DisplayHelper.getScreenWidth(context) - DisplayHelper.dpToPx(16,context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DisplayHelper.dpToPx(48,context), View.MeasureSpec.EXACTLY)
        )

        // Children are measured at five times the screen width, so they are laid out wider than
        // the row and cut off by the clip mask.
        measureChildren(View.MeasureSpec.makeMeasureSpec(DisplayHelper.getScreenWidth(context) * 5, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(DisplayHelper.dpToPx(48,context), View.MeasureSpec.EXACTLY))
    }

    private fun appear(withAnimation: Boolean) {
        if (!withAnimation) {
            this.visibility = View.VISIBLE
        }else {
            this.alpha = 0.0f
            // start eight row heights below the final position
            this.translationY = (DisplayHelper.dpToPx(48,context) * 8).toFloat()
            // The delay is startTimestamp minus now, plus the item's position times appearPause,
            // so rows enter one after another. For example, 50 ms elapsed, index 3 and a pause of
            // 30 give 40 ms. A start time long past can make the delay negative.
            this.animate().setDuration(225).translationY(0.0f).alpha(1.0f).setStartDelay((this.startTimestamp - Calendar.getInstance().timeInMillis) + (this.recyclerViewAdapter.mainActivity.openFolder_allElements.indexOf(this.connectedDataObject!!) * this.recyclerViewAdapter.appearPause)).setInterpolator(AnimationHelper.getAnimCurve("enter")).withStartAction {
                this.visibility = View.VISIBLE
            }.start()
        }
    }

    /**
     * The model flag is set, the new state is drawn, and the activity receives the item's _id as
     * an Int. A null data object throws at the last step.
     */
    fun userSelect(pWithAnimation: Boolean = true) {
        this.connectedDataObject?.selected = true
        this.visualSelect(pWithAnimation)
        this.recyclerViewAdapter.mainActivity.idSelected(this.connectedDataObject!!._id.toInt())
    }
    fun userUnselect(pWithAnimation: Boolean = true) {
        this.connectedDataObject?.selected = false
        this.visualUnselect(pWithAnimation)
        this.recyclerViewAdapter.mainActivity.idUnselected(this.connectedDataObject!!._id.toInt())
    }

    fun visualSelect(pWithAnimation: Boolean = true) {
        // animate only when the visual state actually changes
        val animation = if (pWithAnimation && !_visuallySelected) 1L else 0L

        _visuallySelected = true
        var typedValue = TypedValue()
        this.context.theme.resolveAttribute(R.attr.folderSelectTouchFieldLight, typedValue, true)
        // The background fades from white to the theme's folderSelectTouchFieldLight color. The
        // duration is 225 ms when animating and 0 ms otherwise.
        AnimationHelper.animationWrapper_backgroundColor(this.findViewById<View>(R.id.backgroundView), Color.rgb(255, 255, 255), typedValue.data, (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
        AnimationHelper.animationWrapper_textColor(this.findViewById<TextView>(R.id.folderName), this.findViewById<TextView>(R.id.folderName).currentTextColor, Color.rgb(255, 255, 255), (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
        // The overflow icon tint goes from black to white through a ValueAnimator. Each frame
        // applies the color with SRC_IN, so only the icon's shape is recolored.
        val colorAnimation: ValueAnimator = ValueAnimator.ofArgb(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255))
        colorAnimation.addUpdateListener {
            this.findViewById<ImageView>(R.id.overflowButton_icon).setColorFilter(it.animatedValue as Int, PorterDuff.Mode.SRC_IN)
        }
        colorAnimation.duration = (225 * animation)
        colorAnimation.interpolator = AnimationHelper.getAnimCurve("move")
        colorAnimation.start()
        // The icon becomes fully opaque when selected, while visualUnselect fades it to 0.54.
        AnimationHelper.animationWrapper_alpha(this.findViewById<ImageView>(R.id.overflowButton_icon), this.findViewById<ImageView>(R.id.overflowButton_icon).alpha, 1.0f, (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
    }

    fun visualUnselect(pWithAnimation: Boolean = true) {
        // animate only when the visual state actually changes
        val animation = if (pWithAnimation && _visuallySelected) 1L else 0L

        _visuallySelected = false
        var typedValue = TypedValue()
        this.context.theme.resolveAttribute(R.attr.folderSelectTouchFieldLight, typedValue, true)
        // These steps reverse visualSelect: background back to white, text to black, and the icon
        // tint from white to black.
        AnimationHelper.animationWrapper_backgroundColor(this.findViewById<View>(R.id.backgroundView), typedValue.data, Color.rgb(255, 255, 255), (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
        AnimationHelper.animationWrapper_textColor(this.findViewById<TextView>(R.id.folderName), this.findViewById<TextView>(R.id.folderName).currentTextColor, Color.rgb(0, 0, 0), (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
        val colorAnimation: ValueAnimator = ValueAnimator.ofArgb(Color.rgb(255, 255, 255), Color.rgb(0, 0, 0))
        colorAnimation.addUpdateListener {
            this.findViewById<ImageView>(R.id.overflowButton_icon).setColorFilter(it.animatedValue as Int, PorterDuff.Mode.SRC_IN)
        }
        colorAnimation.duration = (225 * animation)
        colorAnimation.interpolator = AnimationHelper.getAnimCurve("move")
        colorAnimation.start()
        AnimationHelper.animationWrapper_alpha(this.findViewById<ImageView>(R.id.overflowButton_icon), this.findViewById<ImageView>(R.id.overflowButton_icon).alpha, 0.54f, (225 * animation), 0, AnimationHelper.getAnimCurve("move"))
    }

    /**
     * A null connectedDataObject shows empty text and the unselected look.
     */
    fun adaptToData() {
        this.findViewById<TextView>(R.id.folderName).text = this.connectedDataObject?.f_name
        if (this.connectedDataObject?.selected == true) {
            visualSelect(false)
        }else {
            visualUnselect(false)
        }
    }

    /**
     * Outside cut mode, opening a folder clears the current selection; in cut mode the selection
     * is kept, so it survives navigation. Nothing opens until f_isLocation and the adapter are
     * set.
     */
    fun openThisFolder() {
        if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) {
            this.recyclerViewAdapter.mainActivity.idEmptySelection()
        }
        if (this.f_isLocation != null && this::recyclerViewAdapter.isInitialized) {
            // The shared current folder is changed first, so that renderUI draws the newly opened
            // folder.
            vGlobalVars.expl_current_folder = this.f_isLocation!!
            this.recyclerViewAdapter.mainActivity.renderUI()
        }
    }

    fun initNewBind() {
    }
}
