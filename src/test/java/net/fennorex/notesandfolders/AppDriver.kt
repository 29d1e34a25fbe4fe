/*
 * A Robolectric test driver around one MainActivity, which controller builds and runs through
 * setup(). Tests act through its helpers, and each action ends by draining the main looper, so
 * posted work and listeners finish before the assertions. shown() reads the activity's element
 * list as a user would see it. rows() reads mainTable directly, so tests can compare stored counts
 * and state with the screen.
 */
package net.fennorex.notesandfolders

import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import net.fennorex.notesandfolders.main.CustomViewFolder
import net.fennorex.notesandfolders.main.CustomViewNote
import net.fennorex.notesandfolders.main.MainActivity
import net.fennorex.notesandfolders.utils.DBHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** Drives MainActivity as a user would: taps, typing, menus, dialogs and the back key. */
class AppDriver(val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()) {
    /**
     * The activity is read from controller on every access, so after controller.recreate() it is
     * the new instance.
     */
    val activity: MainActivity get() = controller.get()

    init {
        // The support library's snackbar queue is a static that outlives a test. A snackbar left
        // current there would hold this app's snackbars back, and a queued one is held weakly.
        Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager").apply { isAccessible = true }.set(null, null)
    }

    fun idle() {
        // This runs only the tasks already due. settle() also moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the animations run to their end. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun touch(view: View) {
        // Both events share one downTime. They land at (1, 1), inside the view, and are sent
        // through dispatchTouchEvent, so a touch listener such as onButtonTouch sees DOWN then UP.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** Taps a new-item button, types the text and taps save. */
    fun create(buttonId: Int, text: String) {
        // On a new-item button the touch expands it. The text and the save click then reach
        // CustomViewNewItem.save() directly.
        touch(view(buttonId))
        view<View>(buttonId).findViewById<EditText>(R.id.newItem_input).setText(text)
        view<View>(buttonId).findViewById<View>(R.id.newItem_save).performClick()
        idle()
    }

    fun createFolder(name: String) = create(R.id.button_newFolder, name)
    fun createNote(text: String) = create(R.id.button_newNote, text)

    fun back() {
        // A full down-and-up pair is sent, as a hardware back key would deliver it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    val recycler: RecyclerView get() = view(R.id.MainRecyclerView)

    /** The list's rows as the user reads them: folder names, note texts and subheaders. */
    fun shown(): List<String> = activity.openFolder_allElements.map { if (it.type == 1) it.n_text else if (it.type == 0) it.f_name else it.otherText }

    fun itemView(label: String): View {
        // The first element with this label is used, so labels in a test must be unique.
        val position = shown().indexOf(label)
        // Scrolling makes the row bound first, since findViewHolderForAdapterPosition gives null
        // for a position that is not laid out.
        recycler.scrollToPosition(position)
        idle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun folder(name: String) = itemView(name) as CustomViewFolder
    fun note(text: String) = itemView(text) as CustomViewNote

    /** Opens an item's overflow menu and picks one of its entries. */
    fun menu(item: View, entry: Int) {
        // Folder and note views name their overflow button with different ids.
        val button = if (item is CustomViewFolder) item.findViewById<View>(R.id.overflowButton) else item.findViewById<View>(R.id.overflowButton_icon)
        button.performClick()
        pick(entry)
    }

    fun mainMenu(entry: Int) {
        view<View>(R.id.toolbar_overflow_touchField).performClick()
        pick(entry)
    }

    private fun pick(entry: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(entry)
        // A disabled entry is skipped without error, and the popup shown is the one opened most
        // recently.
        if (item.isEnabled) shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    /** The dialog just opened. Robolectric's activity reports no focus on its own, so it is told the window's. */
    fun dialog(): AlertDialog {
        shadowOf(activity).setCurrentFocus(activity.window.currentFocus)
        // Pending fragment transactions are run first so that a dialog shown through a fragment
        // exists before the latest one is fetched.
        activity.fragmentManager.executePendingTransactions()
        idle()
        return ShadowAlertDialog.getLatestDialog() as AlertDialog
    }

    fun longPress(view: View) {
        view.performLongClick()
        idle()
    }

    /** Rows of mainTable as "f_isLocation|locatedAt|f_name|n_text|f_numbNotes|f_numbCreatedFolders|state", by _id. */
    fun rows(where: String = "1", vararg args: String): List<String> {
        val dBase = DBHelper(activity).readableDatabase
        val cursor = dBase.rawQuery("SELECT f_isLocation, locatedAt, f_name, n_text, f_numbNotes, f_numbCreatedFolders, state FROM mainTable WHERE $where ORDER BY _id", args)
        val rows = mutableListOf<String>()
        // A NULL column appears as the text "null", so a missing value stands out in an assertion.
        // The where text goes into the SQL as written, and args bind its "?" marks.
        while (cursor.moveToNext()) rows += (0..6).joinToString("|") { cursor.getString(it) ?: "null" }
        cursor.close()
        dBase.close()
        return rows
    }

    /**
     * single() fails unless exactly one row matches, which also checks that no duplicate was
     * stored.
     */
    fun folderRow(name: String) = rows("f_name = ?", name).single()
    fun noteRow(text: String) = rows("n_text = ?", text).single()
}
