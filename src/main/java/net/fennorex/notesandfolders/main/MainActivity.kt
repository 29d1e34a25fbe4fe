/*
 * Runs the notes-and-folders explorer screen. renderUI reads the open folder's live rows from
 * mainTable, builds openFolder_allElements with subheaders and installs a new RecyclerViewAdapter;
 * removal, undo and paste change both the database and that list. Folders are addressed by paths
 * such as "_3_7", where each level adds "_" and a child number, and note counts are kept on every
 * folder along a path. The open folder, the selected ids, the folder they belong to and the mode
 * (normal, selection, cut) live in vGlobalVars; adaptToSelection turns them into toolbar, bottom
 * bar and button changes. Billing results decide whether the ad banner shows.
 */
package net.fennorex.notesandfolders.main

import android.app.ActivityManager
import android.app.FragmentManager
import android.animation.ValueAnimator
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.TooltipCompat
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.settings.SettingsOverviewActivity
import net.fennorex.notesandfolders.utils.AnimationHelper
import net.fennorex.notesandfolders.utils.DBHelper
import net.fennorex.notesandfolders.utils.DisplayHelper
import net.fennorex.notesandfolders.utils.GlobalVarsHandler

///////////////////////////////////// GlobalVarsHandler //////////////////////////////////////

	lateinit var vGlobalVars: GlobalVarsHandler

class MainActivity : AppCompatActivity() {

    /**
     * Set by explorer_location_goUp and read during renderUI, and by the adapter's customInit, to
     * pick the going-up animation; renderUI resets it at its very end.
     */
    var upIsTrue = false
    /**
     * Toggled by closeKeyboard to alternate between the two dummy focus views.
     */
    var focusOnFirstDummy = false
    /**
     * Kept from onCreate; when it is non-null, renderUI marks each new adapter as immediate.
     */
    var savedInstanceState: Bundle? = null

    lateinit var mainOverflowPopupMenu: PopupMenu

    // Folder names of the path shown last in the main toolbar title, compared to the new path
    var openFoldersNames_remembered: Array<String>? = null

    lateinit var focusDummy: View
    /**
     * Times of the first pause and first resume. onResume compares them, and setting firstResume
     * to 0 makes the difference so large that the check cannot pass again.
     */
    var firstPause: Long? = null
    var firstResume: Long? = null

    /**
     * Incremented by every open or close of the bottom selection bar. Each animation's predicate
     * compares the counter against the value it captured, so only the most recent call's predicate
     * stays true.
     */
    var bottomSelectionBarOpenCloseSemaph = 0

    /**
     * True until the first posted button sizing in renderUI, which makes both buttons big that one
     * time.
     */
    private var helperInit = true

    /**
     * Purchase update listener handed to the billing client; it does nothing with any update.
     */
    var xyzz: PurchasesUpdatedListener = PurchasesUpdatedListener { _, _ -> }
    var mBillingClient: BillingClient? = null

    /**
     * Entries taken out by the last removeFolderOrNote, each paired with the list index it must be
     * reinserted at; undoRemoveFolderOrNote replays them in ascending index order.
     */
    private var lastRemovedObjects = mutableListOf<Pair<Int, ExplorerData>>()

    /**
     * Set by renderUI to "back" after going up and to "normal" otherwise.
     */
    var localAnimType = ""

    /**
     * Guards adBanner_show and adBanner_hide so that each acts only when the state actually
     * changes.
     */
    var adBannerShown = false

    var selectingPossible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything reads the global state, including the cached ad check below and
        // BillingQueryTask.
        vGlobalVars = GlobalVarsHandler(this)

        this.savedInstanceState = savedInstanceState

        // Applied before setContentView so that the inflated views pick up this theme.
        setTheme(R.style.Theme_vtColorTheme_pink)

        // On API 27 and above, the navigation bar is made light with dark icons.
        if (Build.VERSION.SDK_INT > 26) {
            // light navigation bar
            this.window.apply {
                this.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                this.navigationBarColor = Color.parseColor("#f8f8f8")
            }
        }

        setContentView(R.layout.activity_main)
        adBanner_init()
        // At start the banner shows only when the cached state says ads are normal;
        // BillingQueryTask corrects this once purchases are known.
        if (vGlobalVars.ads_cachedState == vGlobalVars.ADS_CACHED_STATE_NORMAL) {
            adBanner_show()
        }

        initiateBillingClient()

        // Native tooltips exist from API 26 on; older versions set the same strings through
        // TooltipCompat.
        if (Build.VERSION.SDK_INT >= 26) {
            toolbar_overflow_touchField.tooltipText = getString(R.string.main_tooltip_more_options)
            main_toolbar_back_touchField.tooltipText = getString(R.string.main_tooltip_go_up)
            button_newFolder.tooltipText = getString(R.string.main_tooltip_create_folder)
            button_newNote.tooltipText = getString(R.string.main_tooltip_write_note)
            bottomSelectionToolbar_close.tooltipText = getString(R.string.main_tooltip_clear_selection)
            bottomSelectionToolbar_delete.tooltipText = getString(R.string.main_tooltip_delete_selection)
            bottomSelectionToolbar_cut.tooltipText = getString(R.string.main_tooltip_move_selection)
            bottomSelectionToolbar_edit.tooltipText = getString(R.string.main_tooltip_edit_selection)
        } else {
            TooltipCompat.setTooltipText(toolbar_overflow_touchField, getString(R.string.main_tooltip_more_options))
            TooltipCompat.setTooltipText(main_toolbar_back_touchField, getString(R.string.main_tooltip_go_up))
            TooltipCompat.setTooltipText(button_newFolder, getString(R.string.main_tooltip_create_folder))
            TooltipCompat.setTooltipText(button_newNote, getString(R.string.main_tooltip_write_note))
            TooltipCompat.setTooltipText(bottomSelectionToolbar_close, getString(R.string.main_tooltip_clear_selection))
            TooltipCompat.setTooltipText(bottomSelectionToolbar_delete, getString(R.string.main_tooltip_delete_selection))
            TooltipCompat.setTooltipText(bottomSelectionToolbar_cut, getString(R.string.main_tooltip_move_selection))
            TooltipCompat.setTooltipText(bottomSelectionToolbar_edit, getString(R.string.main_tooltip_edit_selection))
        }

        // Each floating button gets this activity, the shared dark layer and the other button as
        // its partner.
        button_newNote.setMainActivity(this)
        button_newNote.setDarkLayer(darkLayer)
        button_newNote.setOtherButton(button_newFolder)

        button_newFolder.setMainActivity(this)
        button_newFolder.setDarkLayer(darkLayer)
        button_newFolder.setOtherButton(button_newNote)

        // main toolbar

        main_toolbar_back_touchField.setOnClickListener {
            explorer_location_goUp()
        }

        bottomSelectionToolbar_close.setOnClickListener {
            unselectAll()
        }
        // Asks for confirmation before deleting every selected entry of the current list.
        bottomSelectionToolbar_delete.setOnClickListener {
            Log.d(TAG, openFolder_allElements.size.toString())
            removeFolderOrNote_withConfirmation(*openFolder_allElements.filter { it.selected }.toTypedArray())
        }
        // Editing works only when exactly one entry is selected in this folder while selection is
        // ongoing. Folders open the rename dialog by f_isLocation, and notes open the edit dialog
        // by _id.
        bottomSelectionToolbar_edit.setOnClickListener {
            if (getNrSelectedInThisDir() == 1 && vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING) {
                val holden = openFolder_allElements.find { it.selected } ?: return@setOnClickListener
                when (holden.type) {
                    ExplorerData.type_folder -> renameFolder(holden.f_isLocation, fragmentManager, "?")
                    ExplorerData.type_note -> editNote(holden._id, fragmentManager, "?")
                }
            }
        }

        cancelCutButton.setOnClickListener {
            cancelCut()
        }
        // Cut enters cut mode while keeping the selected ids; the hier button then pastes them
        // into whichever folder is open.
        bottomSelectionToolbar_cut.setOnClickListener {
            cutSelection()
        }
        bottomActionsBarCutUI_hierButton.setOnClickListener() {
            paste()
        }

        mainOverflowPopupMenu = PopupMenu(this, toolbar_overflow_touchField, Gravity.RIGHT)
        // Disabled items report the click as handled, so nothing happens. Rename targets the open
        // folder itself.
        mainOverflowPopupMenu.setOnMenuItemClickListener { item -> if (!item.isEnabled) {
            true
        } else when (item.itemId) {
            R.id.selectAll -> { selectAll(); true }
            R.id.rename -> {
                val renameFolderDialog = RenameFolderDialog()
                val dialogBundle = Bundle()
                dialogBundle.putString("f_isLocation", vGlobalVars.expl_current_folder)
                renameFolderDialog.arguments = dialogBundle
                renameFolderDialog.mainActivity = this
                renameFolderDialog.show(fragmentManager, "?")
                true
            }
            R.id.settings -> {
                val intent = Intent(applicationContext, SettingsOverviewActivity::class.java)
                startActivity(intent)
                true
            }
            else -> false
        } }
        // The menu is cleared before inflating so that each item exists once. This must happen
        // before renderUI below, because its adaptToSelection looks the items up by id to enable
        // or disable them.
        mainOverflowPopupMenu.menu.clear()
        mainOverflowPopupMenu.menuInflater.inflate(R.menu.overflow_main, mainOverflowPopupMenu.menu)
        toolbar_overflow_touchField.setOnTouchListener(mainOverflowPopupMenu.dragToOpenListener)
        toolbar_overflow_touchField.setOnClickListener {
            mainOverflowPopupMenu.show()
        }

            // AND NOW THE RECYCLERVIEW

        renderUI()

        MainRecyclerViewReference = MainRecyclerView

        MainRecyclerView.addItemDecoration(DividerItemDecoration())

        // Only notes can be swiped, left or right, and not in cut mode. A swipe deletes the note
        // at once through removeFolderOrNote, with the snackbar undo but no confirmation dialog.
        class itemTouchHelperCallback: ItemTouchHelper.Callback() {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
                removeFolderOrNote(openFolder_allElements[viewHolder!!.adapterPosition])
            }

            override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
                return true
            }

            override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
                // Folders, subheaders and any item in cut mode get 0, which turns swiping off for
                // them.
                return if (viewHolder?.itemViewType != ExplorerData.type_note || vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT) 0
                else makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) or
                        makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }
        }

        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback())
        itemTouchHelper.attachToRecyclerView(MainRecyclerView)
    }

    /**
     * Initialises the mobile ads SDK with the app id on every create, before any banner is built.
     */
    fun adBanner_init() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
    }
    /**
     * Gives the fixed ad space 50 dp of height, replaces its content with a new smart banner
     * pinned to the container's top and bottom, and starts loading an ad. The generated view id is
     * needed so that ConstraintSet can connect the banner.
     */
    fun adBanner_show() {
        if (adBannerShown) return
        adBannerShown = true

        val adSpaceLayoutParams = adSpace_topFixed.layoutParams as ConstraintLayout.LayoutParams
        adSpaceLayoutParams.height = DisplayHelper.dpToPx(50, this)
        adSpace_topFixed.layoutParams = adSpaceLayoutParams
        val mAdView = AdView(this)
        mAdView.adSize = AdSize.SMART_BANNER
        mAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mAdView.id = View.generateViewId()
        adSpace_topFixed.removeAllViews()
        adSpace_topFixed.addView(mAdView)
        val lp = ConstraintSet()
        lp.clone(adSpace_topFixed)
        lp.connect(mAdView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        lp.connect(mAdView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        lp.applyTo(adSpace_topFixed)
        mAdView.loadAd(AdRequest.Builder().build())
    }
    /**
     * Collapses the ad space to 0 dp and drops the banner view; a later show builds a new one.
     */
    fun adBanner_hide() {
        if (!adBannerShown) return
        adBannerShown = false

        val adSpaceLayoutParams = adSpace_topFixed.layoutParams as ConstraintLayout.LayoutParams
        adSpaceLayoutParams.height = DisplayHelper.dpToPx(0, this)
        adSpace_topFixed.layoutParams = adSpaceLayoutParams
        adSpace_topFixed.removeAllViews()
    }

    /**
     * Builds a new billing client on each call, so onCreate and every onResume each start a
     * connection. When setup reports OK, BillingQueryTask reads purchases through mBillingClient,
     * which is the client most recently built.
     */
    private fun initiateBillingClient() {
        class cyx(private val activity: MainActivity) : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {}
        }

        mBillingClient = BillingClient.newBuilder(this).setListener(xyzz).build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() = Unit
            // Other response codes are ignored, which leaves the cached ad state as it is.
            override fun onBillingSetupFinished(responseCode: Int) {
                Log.d(TAG, "Task bbbbbbbbbbbbbbbbbbbbbbbbb")
                when (responseCode) {
                    BillingClient.BillingResponse.OK -> {
                        Log.d(TAG, "Task ccccccccccccccccccccccc")
                        BillingQueryTask(this@MainActivity).execute()
                    }
                }
            }
        })
    }

    /**
     * Both dialog helpers pass their key in the arguments bundle ("f_isLocation" for folders,
     * "_id" for notes) and give the dialog this activity before showing it.
     */
    fun renameFolder(f_isLocation: String, fragmentManager: FragmentManager, tag: String = "?") {
        val renameFolderDialog = RenameFolderDialog()
        val dialogBundle = Bundle()
        dialogBundle.putString("f_isLocation", f_isLocation)
        renameFolderDialog.arguments = dialogBundle
        renameFolderDialog.mainActivity = this
        renameFolderDialog.show(fragmentManager, tag)
    }
    fun editNote(_id: String, fragmentManager: FragmentManager, tag: String = "?") {
        val editNoteDialog = EditNoteDialog()
        val dialogBundle = Bundle()
        dialogBundle.putString("_id", _id)
        editNoteDialog.arguments = dialogBundle
        editNoteDialog.mainActivity = this
        editNoteDialog.show(fragmentManager, tag)
    }

    override fun onResume() {
        super.onResume()

        // Sets the app name, icon and colour shown for this task in the recents screen.
        val taskDesc = ActivityManager.TaskDescription(
                resources.getString(R.string.app_name),
                BitmapFactory.decodeResource(resources, R.mipmap.dummy_recents1),
                Color.parseColor("#f50056")
        )
        this.setTaskDescription(taskDesc)

        // The first resume records its time. On a later resume, if the first pause came within 5 s
        // of that first resume, the new-note button is expanded and collapsed once. Example:
        // resume at 1000 and pause at 3000 give 2000 < 5000. Any exception from the toggle is
        // swallowed.
        if (firstResume == null) {
            firstResume = System.currentTimeMillis()
        } else if (((firstPause!!-firstResume!!) < 5000)) {
            try {
                Log.d(TAG, "Versuche button öffnen/schließen")
                button_newNote.expanded = true
                button_newNote.expanded = false
                firstResume = 0
            } catch(e: Exception) {}
        }
        // Each resume builds a new billing client and checks purchases again, so the banner
        // follows the current purchase state.
        initiateBillingClient()
    }

    override fun onPause() {
        super.onPause()

        Log.d(TAG, "PAUSED!")
        // Global state is saved on every pause, while only the time of the first pause is kept for
        // onResume.
        vGlobalVars.save()

        if (firstPause == null) firstPause = System.currentTimeMillis()
    }

    /**
     * Shows the delete confirmation for the given entries; the removal runs only through the
     * dialog's deleteFun.
     */
    fun removeFolderOrNote_withConfirmation(vararg explorerDataObject: ExplorerData) {

        val deleteConfirmationDialog = DeleteConfirmationDialog()
        deleteConfirmationDialog.mainActivity = this
        deleteConfirmationDialog.objectsToDelete = listOf(*explorerDataObject)
        deleteConfirmationDialog.deleteFun = { removeFolderOrNote(*explorerDataObject) }
        deleteConfirmationDialog.show(fragmentManager, "?")

    }

    private fun openFabsVisually() {
        button_newNote.setVisible(true)
        button_newFolder.setVisible(true)
    }
    private fun closeFabsVisually() {
        button_newNote.setVisible(false)
        button_newFolder.setVisible(false)
    }

    // calculate and return the height of the text laid out in the given TextView
    fun calculateTextSize(text: String, textView: TextView): Float {

        val textPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = textView.textSize
            color = Color.BLACK
            typeface = textView.typeface
        }

        // The text width is the view's width minus its horizontal padding, so the view must
        // already be laid out for the height to mean anything.
        val textWidth =
                textView.width - textView.paddingLeft - textView.paddingRight
        val layout = StaticLayout(
                text,
                textPaint,
                textWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
        )
        // Returns the height in pixels of the wrapped text, with a spacing multiplier of 1 and no
        // extra spacing; this is not a font size.
        return layout.height.toFloat()
    }

    /**
     * Animates the bar's max height from its current value to 56 dp over 225 ms. The predicate
     * stays true only while no later open or close has incremented the counter.
     */
    private fun openBottomSelectionBarVisually() {
        ++bottomSelectionBarOpenCloseSemaph
        val temp = bottomSelectionBarOpenCloseSemaph
        AnimationHelper.animationWrapper_constraintLayoutMaxheight(
                bottomSelectionToolbar, bottomSelectionToolbar.maxHeight.toFloat(),
                DisplayHelper.dpToPx(56 , this).toFloat(),225L,0L,
                AnimationHelper.getAnimCurve("enter")
        ) { temp == bottomSelectionBarOpenCloseSemaph }
    }

    /**
     * Works like opening, but targets height 0 over 195 ms with the leave curve.
     */
    private fun closeBottomSelectionBarVisually() {
        ++bottomSelectionBarOpenCloseSemaph
        val temp = bottomSelectionBarOpenCloseSemaph
        AnimationHelper.animationWrapper_constraintLayoutMaxheight(
                bottomSelectionToolbar, bottomSelectionToolbar.maxHeight.toFloat(),
                0f,195L,0L,
                AnimationHelper.getAnimCurve("leave")
        ) { temp == bottomSelectionBarOpenCloseSemaph }
    }

    /**
     * Expands the cut panel to the wrapped height of its text plus 82 dp, measured at the text
     * view's current width.
     */
    fun openCutVisually() {
        Log.d(TAG, "height: ${bottomActionsBarCutUI_text.height.toFloat()} mheight: ${bottomActionsBarCutUI_text.measuredHeight.toFloat()} width: ${bottomActionsBarCutUI_text.width.toFloat()}")
        val textView_height = calculateTextSize(bottomActionsBarCutUI_text.text.toString(), bottomActionsBarCutUI_text) +
                DisplayHelper.dpToPx(82 , this)
        AnimationHelper.animationWrapper_constraintLayoutMaxheight(
                cutUI, cutUI.maxHeight.toFloat(),
                textView_height,195L,0L,
                AnimationHelper.getAnimCurve("leave")
        )
    }
    fun closeCutVisually() {
        AnimationHelper.animationWrapper_constraintLayoutMaxheight(
                cutUI, cutUI.maxHeight.toFloat(),
                0f,225L,0L,
                AnimationHelper.getAnimCurve("enter")
        )
    }

    /**
     * Leaves cut mode. In the folder the selection came from, selection mode resumes and the
     * bottom bar returns; anywhere else the selection is dropped and the floating buttons come
     * back. The cut panel closes in both cases.
     */
    fun cancelCut() {
        if (vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder) {
            vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING
            openBottomSelectionBarVisually()
        } else {
            vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_NORMAL
            idEmptySelection()
            openFabsVisually()
        }
        closeCutVisually()
    }

    /**
     * Pasting into the folder the selection came from moves nothing. In both cases the selection
     * then belongs to the open folder and stays in selection mode, and renderUI rebuilds the list
     * from the database.
     */
    fun paste() {
        vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING
        closeCutVisually()
        if (vGlobalVars.expl_current_folder != vGlobalVars.expl_selection_folder) {
            actualPaste()
            vGlobalVars.expl_selection_folder = vGlobalVars.expl_current_folder
        }
        vGlobalVars.expl_selection_folder = vGlobalVars.expl_current_folder
        renderUI()
    }

    /**
     * Moves the selected rows into the open folder. Every selected row gets locatedAt set to the
     * open folder, each moved folder gets a new path under it and its whole subtree is renamed,
     * the target's created-folder counter is saved, and the note count moves from the old folder's
     * ancestors to the new ones. Nothing happens when the selection is empty or when a moved
     * folder contains the target.
     */
    fun actualPaste() {

        var currentFolder = vGlobalVars.expl_current_folder
        val selectionFolder = vGlobalVars.expl_selection_folder

        // An empty id string would split into one empty id, so it is handled before any query is
        // built.
        if (vGlobalVars.expl_selection_ids == "") {return}

        val selectionIds = vGlobalVars.expl_selection_ids.split(".")

        var folders_toMove = arrayOf<Array<String>>()
        var notes_toMove = arrayOf<String>()
        var sumF_numbNotes = 0
        // Builds one SELECT with an OR term per id; for example, ids "4.9" give _id = '4' OR _id =
        // '9'.
        var readQuery = "SELECT _id, f_isLocation, f_numbNotes FROM mainTable WHERE _id = '${selectionIds[0]}'"
        for (i in 1 until selectionIds.size) {
            readQuery += " OR _id = '${selectionIds[i]}'"
        }

        val dBase = DBHelper(this).writableDatabase

        val cDB = dBase.rawQuery(readQuery, arrayOf())
        while (cDB.moveToNext()) {
            // rows with an f_isLocation are folders, the others are notes
            if (cDB.getString(1) != "") {
                folders_toMove += arrayOf(cDB.getString(0), cDB.getString(1), cDB.getString(2))
                // A folder contributes every note it holds and a note contributes one, so
                // sumF_numbNotes is the amount moved between ancestor counts. Example: one folder
                // with 3 notes plus 2 loose notes gives 5.
                sumF_numbNotes += cDB.getString(2).toInt()
            } else {
                notes_toMove += cDB.getString(0)
                ++sumF_numbNotes
            }
        }
        cDB.close()

        // wanting to cut a folder into only one of his subfolders
        var abort = false
        for (i in folders_toMove.indices) {
            // A target path that starts with a moved folder's path means the target is that folder
            // or lies inside it, for example moving "_3" while "_3_7" is open. The whole paste is
            // then abandoned before any write.
            if (currentFolder.startsWith(folders_toMove[i][1])) {
                abort = true
            }
        }
        if (abort) return

            // Paste Notes

        val cv = ContentValues().apply {
            put("locatedAt", currentFolder)
        }
        // All selected ids, folders included, get the open folder as their new locatedAt in a
        // single UPDATE.
        var updateWHEREArgs = "_id = '${selectionIds[0]}'"
        for (i in 1 until selectionIds.size) {
            updateWHEREArgs += " OR _id = '${selectionIds[i]}'"
        }
        dBase.update("mainTable", cv, updateWHEREArgs, null)

            // Paste Folders

        var folders_cutInformation = arrayOf<Array<String>>()
        // The next child number comes from the root counter in global state at the root, or from
        // the target folder's f_numbCreatedFolders column otherwise.
        var pasteC_f_numbCreatedFolders = if (currentFolder == "") vGlobalVars.numbCreatedFoldersRoot
                                          else {
            val cDB = dBase.rawQuery(
                "SELECT f_numbCreatedFolders FROM mainTable WHERE f_isLocation = '$currentFolder'", arrayOf())
            cDB.moveToFirst()
            cDB.getInt(0)
        }

        for (i in folders_toMove.indices) {
            // Generate new f_isLocation
            val childNumber = ++pasteC_f_numbCreatedFolders
            val newIsLocation = currentFolder + "_" + childNumber
            val moveAbleObject: Array<String> = arrayOf(
                    folders_toMove[i][1], folders_toMove[i][1].replace(Regex("^" + folders_toMove[i][1]), newIsLocation))
            folders_cutInformation += moveAbleObject
            Log.d("debug", folders_cutInformation[folders_cutInformation.size-1][0] + " -> " + folders_cutInformation[folders_cutInformation.size-1][1])
        }

            // Selection Ids and Folder Ids may contain each other, so folders f_isLocation & locatedAt needs to be separated
        for (folderAtHand in folders_cutInformation) {
            // f_isLocation
            val cDB = dBase.rawQuery("SELECT f_isLocation FROM mainTable WHERE f_isLocation LIKE '${folderAtHand[0]}%'", arrayOf())
            // Every row whose path starts with the old path gets that prefix swapped, so moving
            // "_3_7" to "_5_3" turns "_3_7_1" into "_5_3_1".
            while (cDB.moveToNext()) {
                val readQuery = "UPDATE mainTable SET f_isLocation = '" + cDB.getString(0).replace(
                        Regex("^" + folderAtHand[0]), folderAtHand[1]) + "' WHERE f_isLocation = '${cDB.getString(0)}'"
                Log.d("cut debug", readQuery)
                dBase.execSQL(readQuery)
            }
            // locatedAt
            val cDB2 = dBase.rawQuery("SELECT DISTINCT locatedAt FROM mainTable WHERE locatedAt LIKE '${folderAtHand[0]}%'", arrayOf())
            // The same prefix swap is applied to locatedAt, so that children keep pointing at
            // their renamed parents.
            while (cDB2.moveToNext()) {
                val readQuery = "UPDATE mainTable SET locatedAt = '" +
                        cDB2.getString(0).replace(Regex("^" + folderAtHand[0]), folderAtHand[1]) +
                        "' WHERE locatedAt = '${cDB2.getString(0)}'"
                Log.d("cut debug", readQuery)
                dBase.execSQL(readQuery)
            }
        }

        // Save expl_numbCreatedFolders
        if (currentFolder == "") {
            // The counter is written back so that later folder creation and pastes continue after
            // the numbers used here; inside a folder it is stored in that folder's own row.
            vGlobalVars.numbCreatedFoldersRoot = pasteC_f_numbCreatedFolders
            vGlobalVars.save()
        } else {
            val readQuery = "UPDATE mainTable SET f_numbCreatedFolders = '" + pasteC_f_numbCreatedFolders + "' WHERE f_isLocation = '$currentFolder'"
            Log.d("cut debug", readQuery)
            dBase.execSQL(readQuery)
        }

        // Adapt Number Notes (-)
        if (selectionFolder != "") {
            // Splitting "_3_7" gives "", "3" and "7"; the loop builds "_3" and "_3_7", so the
            // source folder and each of its ancestors lose sumF_numbNotes. The root has no row and
            // is skipped.
            val explCurrentFolderCutUp = selectionFolder.split("_")

            var isLocation = "_" + explCurrentFolderCutUp[1]
            var readQuery = "UPDATE mainTable SET f_numbNotes = f_numbNotes-" + sumF_numbNotes + " WHERE f_isLocation = '$isLocation'"

            for (i in 2 until explCurrentFolderCutUp.size) {
                isLocation += "_" + explCurrentFolderCutUp[i]
                readQuery += " OR f_isLocation = '$isLocation'"
            }

            dBase.execSQL(readQuery)
        }

        // Adapt Number Notes (+)
        if (currentFolder != "") {
            // The same ancestor walk over the target path adds the moved count back.
            val explCurrentFolderCutUp = currentFolder.split("_")

            var isLocation = "_" + explCurrentFolderCutUp[1]
            var readQuery = "UPDATE mainTable SET f_numbNotes = f_numbNotes+" + sumF_numbNotes + " WHERE f_isLocation = '$isLocation'"

            for (i in 2 until explCurrentFolderCutUp.size) {
                isLocation += "_" + explCurrentFolderCutUp[i]
                readQuery += " OR f_isLocation = '$isLocation'"
            }

            dBase.execSQL(readQuery)
        }

        dBase.close()
    }

    /**
     * Enters cut mode with the current selection: the cut panel opens, and the selection bar and
     * floating buttons close. The ids stay in vGlobalVars, so the user can move to another folder
     * and paste there.
     */
    fun cutSelection() {
        openCutVisually()
        closeBottomSelectionBarVisually()
        closeFabsVisually()
        vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_CUT
    }

    /**
     * Cuts one entry. It clears the selection, selects the entry through its on-screen view's
     * userSelect, then enters cut mode the way cutSelection does. The entry's view holder must be
     * found at the entry's current list position.
     */
    fun cutSingle(toCutObject: ExplorerData) {
        unselectAll()

        if (toCutObject.type == ExplorerData.type_folder) {
            val dummyVH = MainRecyclerView.findViewHolderForAdapterPosition(openFolder_allElements.indexOf(toCutObject)) as RecyclerViewAdapter.FolderViewHolder
            dummyVH.holdenObject.userSelect()
        } else {
            val dummyVH = MainRecyclerView.findViewHolderForAdapterPosition(openFolder_allElements.indexOf(toCutObject)) as RecyclerViewAdapter.NoteViewHolder
            dummyVH.holdenObject.userSelect()
        }

        openCutVisually()
        closeBottomSelectionBarVisually()
        closeFabsVisually()
        vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_CUT
    }

    /**
     * Soft-deletes the given entries. It purges the previous batch for good, lowers the note
     * counts of the open folder and its ancestors, and removes the entries and any emptied
     * subheader from the list while recording where to reinsert them. It then marks the rows as
     * last removed and offers an undo snackbar.
     */
    fun removeFolderOrNote(vararg explorerDataObject: ExplorerData) {
        val dbHelper = DBHelper(this)
        val dBase = dbHelper.writableDatabase

        // Rows from the previous removal are deleted for good here, so only the latest removal can
        // be undone.
        finalDeleteLastRemovedObjects(dBase)

        var numbNotesLost = 0
        // Notes count one each, and folders count their stored f_numbNotes, or 0 when that text is
        // not a number.
        explorerDataObject.forEach { numbNotesLost += when(it.type) {
            ExplorerData.type_note -> 1
            ExplorerData.type_folder -> if (it.f_numbNotes.toIntOrNull() != null)  // If it gets deleted without f_numbNotes given
                        it.f_numbNotes.toInt()
                    else 0
            else -> 0
        } }

        // This is the ancestor walk: for "_3_7" the UPDATE hits "_3" and "_3_7". At the root there
        // is no folder row to update.
        if (vGlobalVars.expl_current_folder != "") {
            val explCurrentFolderCutUp = vGlobalVars.expl_current_folder.split("_")

            var isLocation = "_" + explCurrentFolderCutUp[1]
            var readQuery = "UPDATE mainTable SET f_numbNotes = f_numbNotes - $numbNotesLost WHERE f_isLocation = '$isLocation'"

            for (i in 2 until explCurrentFolderCutUp.size) {
                isLocation += "_" + explCurrentFolderCutUp[i]
                readQuery += " OR f_isLocation = '$isLocation'"
            }

            dBase.execSQL(readQuery)
        }

        // A batch removal clears the whole selection, while a single removal only drops its own id
        // further down.
        if (explorerDataObject.size > 1) idEmptySelection()
        // In order to keep the order of the recyclerView elements!
        if (explorerDataObject.size > 1) explorerDataObject.sortBy { openFolder_allElements.indexOf(it) }

        lastRemovedObjects = mutableListOf<Pair<Int, ExplorerData>>()
        val lastRemovedFolders = mutableListOf<Pair<Int, ExplorerData>>()
        val lastRemovedNotes = mutableListOf<Pair<Int, ExplorerData>>()
        var updateWhere = ""
        var deletedAFolder = false
        var deletedANote = false
        var deletedItemsCounter = 0
        // Entries are removed one at a time in list order, so each later index has already shifted
        // down by the number removed before it, and adding deletedItemsCounter restores the
        // original index. Example: entries at 2 and 5 are removed at 2 and then at 4, and recorded
        // as 2 and 5.
        explorerDataObject.forEach {
            val deleteIndex = openFolder_allElements.indexOf(it)
            if (it.type == ExplorerData.type_folder) lastRemovedFolders.add(Pair(deleteIndex+deletedItemsCounter, it))
            else lastRemovedNotes.add(Pair(deleteIndex+deletedItemsCounter, it))
            // The WHERE clause collects every removed _id and, for each folder, every row whose
            // locatedAt starts with the folder path, so the whole subtree gets marked.
            if (updateWhere != "") updateWhere += " OR "
            updateWhere += "_id = '${it._id}'"
            if (it.type == ExplorerData.type_folder) {
                updateWhere += " OR locatedAt LIKE '${it.f_isLocation}%'"
                deletedAFolder = true
            } else deletedANote = true
            openFolder_allElements.removeAt(deleteIndex)
            MainRecyclerView.adapter.notifyItemRemoved(deleteIndex)
            // After a note is removed, the items that follow are rebound. If the removed item was
            // the last one, the new last item is rebound too.
            if (it.type == ExplorerData.type_note) MainRecyclerView.adapter.notifyItemRangeChanged(deleteIndex, MainRecyclerView.adapter.itemCount-deleteIndex)
            if (deleteIndex == MainRecyclerView.adapter.itemCount && MainRecyclerView.adapter.itemCount != 0) MainRecyclerView.adapter.notifyItemChanged(MainRecyclerView.adapter.itemCount-1)
            // A single removal drops its own id from the selection only when the entry was
            // selected.
            if (explorerDataObject.size == 1 && it.selected) idUnselected(it._id.toInt())
            ++deletedItemsCounter
        }

        // When all folders get removed, the folders subheader must be removed too
        if (deletedAFolder) {
            if (openFolder_allElements.none { it.type == ExplorerData.type_folder }) {
                val headerObject = openFolder_allElements.first { it.type == ExplorerData.type_subheader_folder }
                val deleteIndex = openFolder_allElements.indexOf(headerObject)
                // The folder header stands before all removed folders, so its current index is
                // also its original one.
                lastRemovedObjects.add(Pair(deleteIndex, headerObject))
                openFolder_allElements.removeAt(deleteIndex)
                MainRecyclerView.adapter.notifyItemRemoved(deleteIndex)
            }
        }
        lastRemovedObjects.addAll(lastRemovedFolders)
        if (deletedANote) {
            if (openFolder_allElements.none { it.type == ExplorerData.type_note }) {
                val headerObject = openFolder_allElements.first { it.type == ExplorerData.type_subheader_note }
                val deleteIndex = openFolder_allElements.indexOf(headerObject)
                // The notes header's original index is its current index plus the removed folders,
                // plus one more if the folder header also went, since all of them stood before it.
                lastRemovedObjects.add(Pair(deleteIndex + lastRemovedFolders.size +
                        (if (deletedAFolder && openFolder_allElements.none { it.type == ExplorerData.type_folder }) 1 else 0), headerObject))
                openFolder_allElements.removeAt(deleteIndex)
                MainRecyclerView.adapter.notifyItemRemoved(deleteIndex)
            }
        }
        lastRemovedObjects.addAll(lastRemovedNotes)

        if (openFolder_allElements.size == 0) showEmptyFolderNotice()

        // Rows are only marked here. renderUI lists just the state '0' rows, and either undo or
        // the next removal settles the marked ones.
        val cv = ContentValues().apply { put("state", DBHelper.STATE_LAST_REMOVED) }
        dBase.update("mainTable", cv, updateWhere, null)

        Snackbar
                .make(coordinatorLayout, getString(R.string.main_note_removed_snackbar_text), Snackbar.LENGTH_SHORT)
                .setAction(getString(R.string.main_note_removed_snackbar_undo)) { undoRemoveFolderOrNote() }
                .show()

        dBase.close()
        dbHelper.close()
    }

    /**
     * Permanently deletes every row whose state is '1'; it is called at the start of each removal.
     */
    fun finalDeleteLastRemovedObjects(writableDB: SQLiteDatabase) {
        writableDB.delete("mainTable", "state = '1'", null)
    }

    /**
     * Reinserts the recorded entries in ascending index order so each lands at its original
     * position, and restores their selection ids. It adds the restored note count back to the open
     * folder and its ancestors, then sets every row in state '1' back to STATE_NORMAL.
     */
    private fun undoRemoveFolderOrNote() {
        val dbHelper = DBHelper(this)
        val dBase = dbHelper.writableDatabase

        if (lastRemovedObjects.size > 1) lastRemovedObjects.sortBy { it.first }

        var numbRemovedNotes = 0
        lastRemovedObjects.forEach {
            openFolder_allElements.add(it.first, it.second)
            MainRecyclerView.adapter.notifyItemInserted(it.first)
            if (it.second.type == ExplorerData.type_note) MainRecyclerView.adapter.notifyItemRangeChanged(it.first, MainRecyclerView.adapter.itemCount-it.first)
            if (it.first + 1 == MainRecyclerView.adapter.itemCount && MainRecyclerView.adapter.itemCount != 1) MainRecyclerView.adapter.notifyItemChanged(MainRecyclerView.adapter.itemCount-2)
            if (it.second.selected) idSelected(it.second._id.toInt())
            // Counts are rebuilt the same way as in removeFolderOrNote: one per note, and
            // f_numbNotes per folder or 0 when that is not a number.
            if (it.second.type == ExplorerData.type_folder) numbRemovedNotes += if (it.second.f_numbNotes.toIntOrNull() != null)
                                                            it.second.f_numbNotes.toInt()
                                                         else 0
            if (it.second.type == ExplorerData.type_note) ++numbRemovedNotes
        }

        if (openFolder_allElements.size != 0) hideEmptyFolderNotice()

        if (vGlobalVars.expl_current_folder != "") {
            val explCurrentFolderCutUp = vGlobalVars.expl_current_folder.split("_")

            var isLocation = "_" + explCurrentFolderCutUp[1]
            var readQuery = "UPDATE mainTable SET f_numbNotes = f_numbNotes + $numbRemovedNotes WHERE f_isLocation = '$isLocation'"

            for (i in 2 until explCurrentFolderCutUp.size) {
                isLocation += "_" + explCurrentFolderCutUp[i]
                readQuery += " OR f_isLocation = '$isLocation'"
            }

            dBase.execSQL(readQuery)
        }

        val cv = ContentValues().apply { put("state", DBHelper.STATE_NORMAL) }
        // Restores by the literal state '1', which selects the same rows
        // finalDeleteLastRemovedObjects would purge.
        dBase.update("mainTable", cv, "state = '1'", null)

        dBase.close()
        dbHelper.close()
    }

    /**
     * Rebuilds the open folder's view. It toggles the up button, assembles the path names for the
     * title, reads the folder's live rows, builds fresh lists with subheaders, and installs a new
     * adapter with a layout animation. It ends by applying the selection state and clearing
     * upIsTrue, which customInit reads before that happens.
     */
    fun renderUI() {

        if (vGlobalVars.expl_current_folder == "") hideUpButton()
        else showUpButton()

        val dBase = DBHelper(this).writableDatabase

        // expl_current_locationName is rebuilt from scratch as the tab-joined folder names from
        // the topmost level down.
        vGlobalVars.expl_current_locationName = ""
        if (vGlobalVars.expl_current_folder != "") {
            val explCurrentFolderCutUp = vGlobalVars.expl_current_folder.split("_")
            var isLocation = "_" + explCurrentFolderCutUp[1]
            var readQuery = "SELECT f_name FROM mainTable WHERE f_isLocation = '$isLocation'"
            for (i in 2 until explCurrentFolderCutUp.size) {
                isLocation += "_" + explCurrentFolderCutUp[i]
                readQuery += " OR f_isLocation = '$isLocation'"
            }
            // Sorting by path length returns the names from the topmost folder down; for "_3_7"
            // that is the name of "_3" and then the name of "_3_7".
            readQuery += " ORDER BY LENGTH(f_isLocation)"

            val cDB = dBase.rawQuery(readQuery, arrayOf())
            while (cDB.moveToNext()) vGlobalVars.expl_current_locationName +=
                    (if (vGlobalVars.expl_current_locationName != "") DELIMITER1 else "") + cDB.getString(0)
            cDB.close()
        }
        main_toolbarTitle_setOpenFoldersNames(vGlobalVars.expl_current_locationName)

        // Subheaders name the open folder: "Home" at the root, otherwise the last path name in
        // quotes, or the unnamed-folder text when that name is empty.
        val folders_currentFolderString = if (vGlobalVars.expl_current_folder == "")
                                                "Home"
                                          else {
            val objectNamesOfPath: List<String> = vGlobalVars.expl_current_locationName
                .split(DELIMITER1)
            if (objectNamesOfPath.last() == "")
                getString(R.string.delete_confirmation_dialog_unnamed_folder)
            else "\"" + objectNamesOfPath.last() + "\""
        }
        // Only rows in state '0' are listed, so soft-deleted rows stay hidden. ORDER BY
        // (f_isLocation = '') gives 0 for folders and 1 for notes, which puts folders first, each
        // group ordered by _id.
        val cDB = dBase.rawQuery("SELECT _id, locatedAt, " +
                "f_name, f_isLocation, f_numbNotes, f_numbCreatedFolders, n_text " +
                "FROM mainTable WHERE locatedAt = '${vGlobalVars.expl_current_folder}' AND state = '0'" +
                " ORDER BY (f_isLocation = ''), _id", arrayOf())

        // Fresh lists replace the old ones, and the adapter created below receives this new
        // openFolder_allElements.
        openFolder_folders = arrayListOf<ExplorerData>()
        openFolder_notes = arrayListOf<ExplorerData>()
        openFolder_allElements = arrayListOf<ExplorerData>()

        var folderNumb = 0
        var noteNumb = 0
        val inSelectionMode = vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT
        val selectedIds = getSelectedIds()
        while (cDB.moveToNext()) {
            if (cDB.getString(3) != "") {  // cDB.getString(3) is f_isLocation
                // A subheader goes right before the first folder, and likewise before the first
                // note, so each header appears only when its group has entries.
                if (folderNumb == 0) {
                    val dataHeader = ExplorerData()
                    dataHeader.type = ExplorerData.type_subheader_folder
                    dataHeader.otherText = getString(R.string.main_folders_subheader, folders_currentFolderString)
                    openFolder_allElements.add(dataHeader)
                }

                val data = ExplorerData()
                data.type = ExplorerData.type_folder
                data._id = cDB.getString(0)
                data.locatedAt = cDB.getString(1)
                data.f_name = cDB.getString(2)
                data.f_isLocation = cDB.getString(3)
                data.f_numbNotes = cDB.getString(4)
                data.f_numbCreatedFolders = cDB.getString(5)
                data.n_text = cDB.getString(6)
                // selected is restored from the stored ids, so a re-render keeps what was
                // selected.
                data.selected = selectedIds.contains(data._id.toInt())
                openFolder_folders.add(data)
                openFolder_allElements.add(data)

                ++folderNumb
            } else {
                if (noteNumb == 0) {
                    val dataHeader = ExplorerData()
                    dataHeader.type = ExplorerData.type_subheader_note
                    dataHeader.otherText = getString(R.string.main_notes_subheader, folders_currentFolderString)
                    openFolder_allElements.add(dataHeader)
                }

                val data = ExplorerData()
                data.type = ExplorerData.type_note
                data._id = cDB.getString(0)
                data.locatedAt = cDB.getString(1)
                data.f_name = cDB.getString(2)
                data.f_isLocation = cDB.getString(3)
                data.f_numbNotes = cDB.getString(4)
                data.f_numbCreatedFolders = cDB.getString(5)
                data.n_text = cDB.getString(6)
                data.selected = selectedIds.contains(data._id.toInt())
                openFolder_notes.add(data)
                openFolder_allElements.add(data)

                ++noteNumb
            }
        }

        cDB.close()
        dBase.close()

        localAnimType = if (upIsTrue) "back" else "normal"

        if (openFolder_notes.size + openFolder_folders.size == 0) showEmptyFolderNotice()
        else {
            hideEmptyFolderNotice()
        }

        val startTime = Calendar.getInstance().timeInMillis

        // Going up picks the _15 layout animation and otherwise _40, matching the choice
        // customInit makes for appearPause.
        var layoutAnimation = AnimationUtils.loadLayoutAnimation(MainRecyclerView.context, R.anim.layout_appear_animation_40)
        if (upIsTrue) layoutAnimation = AnimationUtils.loadLayoutAnimation(MainRecyclerView.context, R.anim.layout_appear_animation_15)
        MainRecyclerView.layoutAnimation = layoutAnimation
            // required for the animation to be shown (above)
        MainRecyclerView.scheduleLayoutAnimation()

        // mainRecyclerView_layoutManager
        val mainRecyclerViewLayoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        // A two-column vertical staggered grid is built anew on each render.
        mainRecyclerViewLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        MainRecyclerView.layoutManager = mainRecyclerViewLayoutManager
        MainRecyclerView.layoutManager.removeAllViews()
        // this remove all fixes the bug when a dir is deleted and a new rendered will be with less items
        // apparently the recyclerView saves position and views

        val recyclerViewAdapter = RecyclerViewAdapter(openFolder_allElements)

        recyclerViewAdapter.mainActivity = this
        recyclerViewAdapter.startTime = startTime
        // After a restore from saved state, the adapter is marked immediate.
        if (savedInstanceState != null) recyclerViewAdapter.immediate = true
        recyclerViewAdapter.customInit()

        MainRecyclerView.swapAdapter(recyclerViewAdapter, true)

        // new folder and new note button outfit: big or small?
        button_newFolder.post {
            if (helperInit) {
                button_newFolder.setBigButton(true)
                button_newNote.setBigButton(true)
                helperInit = false
            } else { when {
                openFolder_folders.size + openFolder_notes.size == 0 -> {
                    button_newFolder.setBigButton(true)
                    button_newNote.setBigButton(true)
                }
                openFolder_notes.size == 0 -> {
                    button_newFolder.setBigButton(true)
                    button_newNote.setBigButton(false)
                }
                openFolder_folders.size == 0 -> {
                    button_newFolder.setBigButton(false)
                    button_newNote.setBigButton(true)
                }
                else -> {
                    button_newFolder.setBigButton(false)
                    button_newNote.setBigButton(false)
                }
            } }
        }

        // The selection is applied last so that the toolbar, the bottom bar and the menu items
        // match the rebuilt lists.
        adaptToSelection()
        upIsTrue = false
    }

    /**
     * Starts true, so the first hideUpButton at the root animates the arrow away. Both show and
     * hide return early when the button is already in the wanted state.
     */
    var c_appBar_back_visible = true  // cache of visibility
    /**
     * Slides and fades the back arrow in from -24 dp, makes the back field clickable, and animates
     * the title's left margin to 56 dp over 140 ms. Without animation the same end state is
     * reached with a duration of zero.
     */
    fun showUpButton(pWithAnimation: Boolean = true) {

        if (c_appBar_back_visible) return else c_appBar_back_visible = true
        var time = 140L
        if (!pWithAnimation) time = 0

        main_toolbar_back_touchField.isClickable = true
        val backArrowAnimation = ContextCompat.getDrawable(this, R.drawable.vectoranimation_back_arrow_open3) as AnimatedVectorDrawable
        main_toolbar_back_icon.setImageDrawable(backArrowAnimation)
        if (pWithAnimation) backArrowAnimation.start()
        AnimationHelper.animationWrapper_translationX(main_toolbar_back_icon, DisplayHelper.dpToPx(-24 , this).toFloat(),
                0f, time, 0L, AccelerateDecelerateInterpolator()
            )
        AnimationHelper.animationWrapper_translationX(main_toolbar_back_touchFieldContainer, DisplayHelper.dpToPx(-24 , this).toFloat(),
                0f, time, 0L, AccelerateDecelerateInterpolator()
            )
        AnimationHelper.animationWrapper_alpha(main_toolbar_back_icon, 0f,
                1f, time, 0L, AccelerateDecelerateInterpolator()
            )

        val mainToolbarTitleConstraintLayoutParams: ConstraintLayout.LayoutParams = main_toolbar_title.layoutParams as ConstraintLayout.LayoutParams
        val marginStartAnimator = ValueAnimator.ofInt(mainToolbarTitleConstraintLayoutParams.leftMargin, DisplayHelper.dpToPx(56, this))
        marginStartAnimator.addUpdateListener {
            valueAnimator ->
            val constraintLayoutParams: ConstraintLayout.LayoutParams = main_toolbar_title.layoutParams as ConstraintLayout.LayoutParams
            constraintLayoutParams.leftMargin = valueAnimator.animatedValue as Int
            main_toolbar_title.layoutParams = constraintLayoutParams
        }
        marginStartAnimator.duration = time
        marginStartAnimator.interpolator = AccelerateDecelerateInterpolator()
        marginStartAnimator.start()
    }
    /**
     * Reverses showUpButton: the arrow moves out to -24 dp and its touch container to -40 dp, the
     * title margin goes back to 16 dp, and the back field stops taking clicks.
     */
    fun hideUpButton(pWithAnimation: Boolean = true) {

        if (!c_appBar_back_visible) return else c_appBar_back_visible = false
        var time = 140L
        if (!pWithAnimation) time = 0

        main_toolbar_back_touchField.isClickable = false
        val backArrowAnimation = ContextCompat.getDrawable(this, R.drawable.vectoranimation_back_arrow_close) as AnimatedVectorDrawable
        main_toolbar_back_icon.setImageDrawable(backArrowAnimation)
        if (pWithAnimation) backArrowAnimation.start()
        AnimationHelper.animationWrapper_translationX(main_toolbar_back_icon, 0f,
                DisplayHelper.dpToPx(-24 , this).toFloat(), time, 0L, AccelerateDecelerateInterpolator()
            )
        AnimationHelper.animationWrapper_translationX(main_toolbar_back_touchFieldContainer, 0f,
                DisplayHelper.dpToPx(-40 , this).toFloat(), time, 0L, AccelerateDecelerateInterpolator()
            )
        AnimationHelper.animationWrapper_alpha(main_toolbar_back_icon, 1f,
                0f, time, 0L, AccelerateDecelerateInterpolator()
            )

        val mainToolbarTitleConstraintLayoutParams: ConstraintLayout.LayoutParams = main_toolbar_title.layoutParams as ConstraintLayout.LayoutParams
        val marginStartAnimator = ValueAnimator.ofInt(mainToolbarTitleConstraintLayoutParams.leftMargin, DisplayHelper.dpToPx(16, this))
        marginStartAnimator.addUpdateListener {
            valueAnimator ->
            val constraintLayoutParams: ConstraintLayout.LayoutParams = main_toolbar_title.layoutParams as ConstraintLayout.LayoutParams
            constraintLayoutParams.leftMargin = valueAnimator.animatedValue as Int
            main_toolbar_title.layoutParams = constraintLayoutParams
        }
        marginStartAnimator.duration = time
        marginStartAnimator.interpolator = AccelerateDecelerateInterpolator()
        marginStartAnimator.start()
    }

    fun showEmptyFolderNotice() {
        emptyFolderNotice.visibility = View.VISIBLE
    }
    fun hideEmptyFolderNotice() {
        emptyFolderNotice.visibility = View.GONE
    }

    fun main_toolbarTitle_setOpenFoldersNames(pNewLocationNames: String) {

        // Every time this function gets run, the toolbar_title text will update. If the path length
        // difference is only one, the title is shown with the matching animation first.

        val pns: Array<String> = pNewLocationNames.split(DELIMITER1).toTypedArray()

        // Only a change of exactly one level, with every shared name matching, counts as a step.
        // Example: going from "A","B" to "A","B","C" is one deeper and animates the new name in.
        if (openFoldersNames_remembered != null
            && Math.abs(openFoldersNames_remembered!!.size - pns.size) == 1) {

            var fixed = true
            for (i in 0 until minOf(pns.size, openFoldersNames_remembered!!.size)) {
                if (openFoldersNames_remembered!![i] != pns[i])
                    fixed = false
            }

            if (fixed) {
                if (pns.size > openFoldersNames_remembered!!.size) {
                    openFoldersNames_remembered = pns
                    main_toolbarTitle_showExplorerTitle(pNew = true, pOneHigher = false, pOneDeeper = true)
                } else if (pns.size < openFoldersNames_remembered!!.size) {
                    openFoldersNames_remembered = pns
                    main_toolbarTitle_showExplorerTitle(pNew = true, pOneHigher = true, pOneDeeper = false)
                }
            }
        }

        // This also runs after the animated call, redrawing the title without animation flags; the
        // animation already started is left running.
        openFoldersNames_remembered = pns
        main_toolbarTitle_showExplorerTitle()
    }
    /**
     * Returns the pixel width of the text's bounds at the toolbar title's text size.
     */
    fun stringDisplayWidth(pString: String): Int {
        val p = Paint()
        val r = Rect()
        p.textSize = main_toolbar_title.textSize
        p.getTextBounds(pString, 0, pString.length, r)
        return r.width()
    }
    fun main_toolbarTitle_showExplorerTitle(pNew: Boolean = false, pOneHigher: Boolean = false, pOneDeeper: Boolean = false) {

        // Shows as many parent folder names as fit into the toolbar, the current folder
        // is shown separately in main_toolbar_title_extra.

        val folders_remembered = openFoldersNames_remembered
        // The root, an empty path or no remembered names all show "Home".
        if (folders_remembered == null || folders_remembered.size == 0 || vGlobalVars.expl_current_folder == "") {
            main_toolbar_title.text = "Home"
            main_toolbar_title_extra.text = ""
            return
        }
        val strDisWidth_slash = stringDisplayWidth("/")
        // The width budget starts with one slash per name, then adds name widths from the deepest
        // name upward. A name fits while the total plus 56 dp stays within the screen width minus
        // the overflow button and 48 dp.
        var displayRequiredWidth_flex = folders_remembered.size * strDisWidth_slash
        val displayRequiredWidth_end = DisplayHelper.dpToPx(56 , this)

        var bypassedFolders = 0
        for (i in folders_remembered.size - 1 downTo 0) {
            val nameWidth = stringDisplayWidth(folders_remembered[i])
            displayRequiredWidth_flex += nameWidth
            if ((displayRequiredWidth_flex + displayRequiredWidth_end) <= (DisplayHelper.getScreenWidth(this) - toolbar_overflow_touchField.width - DisplayHelper.dpToPx(48 , this))) {
                ++bypassedFolders
            } else {
                break
            }
        }
        if (bypassedFolders == 0) ++bypassedFolders   // so the current folder will be always shown
        var newTitle: String = ""
        // Names from the second-deepest back to the oldest one that fits go into the title, each
        // prefixed by "/ ", and the deepest name goes into the extra view. Example: names A, B, C
        // with 2 fitting give the title "/ B " and the extra "/ C".
        for (i in folders_remembered.size - 2 downTo (folders_remembered.size - bypassedFolders)) {
            newTitle = "/ " + folders_remembered[i] + " " + newTitle
        }
        main_toolbar_title.text = newTitle

        main_toolbar_title_extra.text = "/ ${folders_remembered.last()}"
        // Only a step one level deeper animates, fading the new last name in and sliding it from
        // 24 dp.
        if (pOneDeeper) {
            AnimationHelper.animationWrapper_alpha(main_toolbar_title_extra, 0f, 1f, 225L, 0L, AnimationHelper.getAnimCurve("enter"))
            AnimationHelper.animationWrapper_translationX(main_toolbar_title_extra, DisplayHelper.dpToPx(24, this).toFloat(), 0f,
                225L, 0L, AnimationHelper.getAnimCurve("enter"))
        }
    }

    /**
     * Drops the last path segment: "_3_7" splits into "", "3" and "7" and becomes "_3", while "_3"
     * becomes the root "". In cut mode the selection is kept so that it can be pasted into the
     * parent.
     */
    fun explorer_location_goUp() {
        val explCurrentFolderCutUp = vGlobalVars.expl_current_folder.split("_")
        if (vGlobalVars.expl_selection_mode != vGlobalVars.EXPL_SELECTION_MODE_CUT) { idEmptySelection() }
        var newExplCurrentFolder = ""
        for ((i, v) in explCurrentFolderCutUp.withIndex()) {
            if (i+1 != explCurrentFolderCutUp.size  &&
                i != 0) {
                newExplCurrentFolder += "_" + v
            }
        }
        vGlobalVars.expl_current_folder = newExplCurrentFolder
        upIsTrue = true
        renderUI()
    }

    /**
     * The selection is stored as a dot-joined id string tied to expl_selection_folder, and
     * selecting in another folder starts a new selection there. Example: "4.9" plus 12 becomes
     * "4.9.12".
     */
    fun idSelected(newSelectedId: Int) {
        var expl_selection_ids = vGlobalVars.expl_selection_ids.split(".").toMutableList()
        // An empty string would split into one empty element, so it is replaced by an empty list.
        if (vGlobalVars.expl_selection_ids == "") expl_selection_ids = mutableListOf<String>()
        if (vGlobalVars.expl_current_folder != vGlobalVars.expl_selection_folder) {
            vGlobalVars.expl_selection_folder = vGlobalVars.expl_current_folder
            expl_selection_ids = mutableListOf<String>()
        }
        expl_selection_ids.add(newSelectedId.toString())
        vGlobalVars.expl_selection_ids = expl_selection_ids.joinToString(".")
        adaptToSelection()
    }

    /**
     * Returns the stored ids as numbers without checking which folder they belong to; an empty
     * string gives an empty list.
     */
    fun getSelectedIds(): MutableList<Int> {
        var expl_selection_ids = vGlobalVars.expl_selection_ids.split(".").toMutableList()
        if (vGlobalVars.expl_selection_ids == "") {
            expl_selection_ids = mutableListOf<String>()
        }
        return expl_selection_ids.map { it.toInt() }.toMutableList()
    }

    /**
     * Removes every copy of the id, after the same folder check that idSelected makes.
     */
    fun idUnselected(newUnselectedId: Int) {
        var expl_selection_ids = vGlobalVars.expl_selection_ids.split(".").toMutableList()
        if (vGlobalVars.expl_selection_ids == "") expl_selection_ids = mutableListOf<String>()
        if (vGlobalVars.expl_current_folder != vGlobalVars.expl_selection_folder) {
            vGlobalVars.expl_selection_folder = vGlobalVars.expl_current_folder
            expl_selection_ids = mutableListOf<String>()
        }
        expl_selection_ids = expl_selection_ids.filter{ it != newUnselectedId.toString()}.toMutableList()
        vGlobalVars.expl_selection_ids = expl_selection_ids.joinToString(".")
        adaptToSelection()
    }

    fun idEmptySelection() {
        // Joining an empty list stores the empty string, which marks that nothing is selected.
        vGlobalVars.expl_selection_ids = mutableListOf<String>().joinToString(".")
        adaptToSelection()
    }

    fun getNrSelectedFolders(): Int {
        return openFolder_allElements.count { it.type == ExplorerData.type_folder && it.selected }
    }
    fun getNrSelectedNotes(): Int {
        return openFolder_allElements.count { it.type == ExplorerData.type_note && it.selected }
    }
    /**
     * Adds up f_numbNotes of each selected folder, skipping empty counts.
     */
    fun getNrNotesInSelectedFolders(): Int {
        var returnInt = 0
        openFolder_allElements.forEach{ if (it.f_numbNotes != "" && it.type == ExplorerData.type_folder && it.selected) returnInt += it.f_numbNotes.toInt() }
        return returnInt
    }

    /**
     * Returns 0 when the stored selection belongs to another folder.
     */
    fun getNrSelectedInThisDir(): Int {
        var expl_selection_ids = vGlobalVars.expl_selection_ids.split(".").toMutableList()
        if (vGlobalVars.expl_selection_ids == "") expl_selection_ids = mutableListOf<String>()
        if (vGlobalVars.expl_current_folder != vGlobalVars.expl_selection_folder) return 0
        return expl_selection_ids.size
    }

    /**
     * Turns the stored selection into UI. In cut mode, an empty selection ends cut mode and the
     * method runs once more in normal mode. With ids in the open folder, selection mode starts,
     * the bottom bar opens and the floating buttons close. Otherwise the bar closes, the mode
     * returns to normal and the floating buttons come back.
     */
    private fun adaptToSelection() {

        var expl_selection_ids = vGlobalVars.expl_selection_ids.split(".").toMutableList()
        if (vGlobalVars.expl_selection_ids == "") expl_selection_ids = mutableListOf<String>()

        adaptToSelection_mainToolbarOverflow()

        with(expl_selection_ids) {
            // The count keeps its last text when the selection empties, because the bar is closing
            // at that point.
            if (size != 0) bottomSelectionToolbar_count.text = size.toString()

            if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT) {
                // Cut mode continues as long as ids remain, whatever folder is open, so the user
                // can browse to the target.
                if (size == 0) {
                    cancelCut()
                    vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_NORMAL
                    adaptToSelection()
                    return
                }
            } else if (vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder &&
                size != 0) {

                if (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_NORMAL) vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING
                openBottomSelectionBarVisually()
                closeFabsVisually()
                // One id widens the edit button to 48 dp and shows its icon; more ids shrink it to
                // 1 px and hide the icon.
                when (expl_selection_ids.size) {
                    1 -> {
                        AnimationHelper.animationWrapper_alpha(bottomSelectionToolbar_edit_icon, bottomSelectionToolbar_edit_icon.alpha,
                                1f, 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                        AnimationHelper.animationWrapper_scale(bottomSelectionToolbar_edit_icon, bottomSelectionToolbar_edit_icon.scaleX,
                                1f, 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                        AnimationHelper.animationWrapper_width(bottomSelectionToolbar_edit, bottomSelectionToolbar_edit.width.toFloat(),
                                DisplayHelper.dpToPx(48 , this@MainActivity).toFloat(), 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                    }
                    else -> {
                        AnimationHelper.animationWrapper_alpha(bottomSelectionToolbar_edit_icon, bottomSelectionToolbar_edit_icon.alpha,
                                0f, 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                        AnimationHelper.animationWrapper_scale(bottomSelectionToolbar_edit_icon, bottomSelectionToolbar_edit_icon.scaleX,
                                0f, 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                        AnimationHelper.animationWrapper_width(bottomSelectionToolbar_edit, bottomSelectionToolbar_edit.width.toFloat(),
                                1f, 225L, 0L, AnimationHelper.getAnimCurve("standard"))
                    }
                }

            } else {
                closeBottomSelectionBarVisually()
                vGlobalVars.expl_selection_mode = vGlobalVars.EXPL_SELECTION_MODE_NORMAL
                openFabsVisually()
            }
        }

    }
    /**
     * Rename needs an open folder, and select all needs at least one entry.
     */
    private fun adaptToSelection_mainToolbarOverflow() {
        mainOverflowPopupMenu.menu.findItem(R.id.rename).isEnabled = vGlobalVars.expl_current_folder != ""
        mainOverflowPopupMenu.menu.findItem(R.id.selectAll).isEnabled = openFolder_folders.size + openFolder_notes.size > 0
    }

    /**
     * Clears the selected flags and the stored ids, then unselects the visible views found in the
     * adapter's cache.
     */
    private fun unselectAll() {
        openFolder_allElements.forEach { if (it.selected) it.selected = false }
        idEmptySelection()
        val mrvA = MainRecyclerView.adapter as RecyclerViewAdapter
        mrvA.cachedViewHolders.forEach {
            if (it is RecyclerViewAdapter.FolderViewHolder) {
                it.holdenObject.visualUnselect()
            } else if (it is RecyclerViewAdapter.NoteViewHolder) {
                it.holdenObject.visualUnselect()
            }
        }
    }
    /**
     * Marks each unselected folder and note as selected and stores its id, and every idSelected
     * call reruns adaptToSelection. The visible views are then shown as selected.
     */
    private fun selectAll() {
        openFolder_allElements.forEach {
            if (!it.selected && it.type != ExplorerData.type_subheader_folder && it.type != ExplorerData.type_subheader_note) {
                it.selected = true
                idSelected(it._id.toInt())
            }
        }
        val mrvA = MainRecyclerView.adapter as RecyclerViewAdapter
        mrvA.cachedViewHolders.forEach {
            if (it is RecyclerViewAdapter.FolderViewHolder) {
                it.holdenObject.visualSelect()
            } else if (it is RecyclerViewAdapter.NoteViewHolder) {
                it.holdenObject.visualSelect()
            }
        }
    }

    /**
     * Alternates focus between the dummy and dummy2 views on each call, then hides the soft
     * keyboard for the focused dummy's window; any exception is only logged.
     */
    fun closeKeyboard() {
        try {
            focusOnFirstDummy = !focusOnFirstDummy
            focusDummy = if (focusOnFirstDummy) findViewById(R.id.dummy)
                      else findViewById(R.id.dummy2)
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            focusDummy.requestFocus()
            imm.hideSoftInputFromWindow(focusDummy.windowToken, 0)
        } catch (e: Exception) { Log.d(TAG, "Catched something!") }
    }

    /**
     * Focuses the given view and hides the keyboard for its window.
     */
    fun closeKeyboard(focusedEditText: View) {
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            focusedEditText.requestFocus()
            imm.hideSoftInputFromWindow(focusedEditText.windowToken, 0)
        } catch (e: Exception) { Log.d(TAG, "Catched something!") }
    }

    /**
     * Back presses are handled in priority order: cancel cut in the selection's folder, clear the
     * selection there, collapse an expanded floating button, then go up a folder. Only at the root
     * with nothing else pending does the default handler run, and repeats of a held key also go to
     * it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            when {
                (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_CUT &&
                        vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder) -> cancelCut()
                (vGlobalVars.expl_selection_mode == vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING &&
                        vGlobalVars.expl_current_folder == vGlobalVars.expl_selection_folder) -> unselectAll()
                button_newNote.expanded -> button_newNote.cancelExpandedButton()
                button_newFolder.expanded -> button_newFolder.cancelExpandedButton()
                (vGlobalVars.expl_current_folder != "") -> explorer_location_goUp()
                else -> return super.onKeyDown(keyCode, event)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        val TAG = "MTAG: MainActivity"
    }

    /**
     * Set in onCreate after the first renderUI.
     */
    lateinit var MainRecyclerViewReference: RecyclerView

    /**
     * The current list handed to the adapter, subheaders included. renderUI replaces it, while
     * removal and undo edit it in place and notify the adapter.
     */
    var openFolder_allElements = mutableListOf<ExplorerData>()
    var openFolder_folders = mutableListOf<ExplorerData>()  // Filled in renderUI
    var openFolder_notes = mutableListOf<ExplorerData>()

    /**
     * Tab separator for the folder names in expl_current_locationName, so a tab inside a name
     * would split that name.
     */
    val DELIMITER1 = "\t"

}
