/*
 * Robolectric tests of deleting through the folder overflow menu, the note swipe, the note menu
 * and the selection toolbar, each followed by undo from the snackbar. A removal first sets the
 * row's state column, the last field of rows(), to 1 and lowers the ancestors' f_numbNotes, and
 * undo restores both. A later removal makes the earlier one final and removes its rows. The tests
 * check both shown() and the stored rows.
 */
package net.fennorex.notesandfolders

import android.app.Dialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeleteTest {
    /** Home: folder A (note y, folder B with note x), note h. */
    private fun tree(): AppDriver {
        val app = AppDriver()
        app.createFolder("A")
        app.createNote("h")
        app.folder("A").performClick()
        app.createNote("y")
        app.createFolder("B")
        app.folder("B").performClick()
        app.createNote("x")
        app.back()
        app.back()
        return app
    }

    private fun bullets(dialog: Dialog): List<String> {
        val texts = mutableListOf<String>()
        // This is a depth-first walk of the whole window, so the texts come in layout order, which
        // the assertions rely on.
        fun walk(view: View) {
            if (view.id == R.id.bulletText) texts += (view as TextView).text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    private fun undo(app: AppDriver) {
        app.view<View>(android.support.design.R.id.snackbar_action).performClick()
        app.idle()
    }

    private fun swipeCallback(app: AppDriver): ItemTouchHelper.Callback {
        // ItemTouchHelper attaches itself as an item decoration, so it is found among them. Its
        // private callback is read by reflection so that swipes can be driven directly.
        val helper = (0 until app.recycler.itemDecorationCount).map { app.recycler.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    private fun holder(app: AppDriver, label: String): RecyclerView.ViewHolder = app.recycler.getChildViewHolder(app.itemView(label))

    @Test
    fun deleteFolderAndUndo() {
        val app = tree()
        app.menu(app.folder("A"), R.id.delete)
        val dialog = app.dialog()
        // The counts cover A and everything under it: the one folder A, plus notes y and x found
        // below.
        assertEquals(listOf("1 folder from Home", "2 notes in this folder and its subfolders"), bullets(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals(listOf("Notes in Home", "h"), app.shown())
        // The state field of each row: A, y, B and x are marked 1, while h, outside A, stays 0.
        assertEquals(listOf("1", "1", "1", "1", "0"), listOf(app.folderRow("A"), app.noteRow("y"), app.folderRow("B"), app.noteRow("x"), app.noteRow("h")).map { it.substringAfterLast("|") })
        undo(app)
        assertEquals(listOf("Folders in Home", "A", "Notes in Home", "h"), app.shown())
        // After undo every row is back to state 0, so distinct leaves a single value.
        assertEquals(listOf("0"), app.rows().map { it.substringAfterLast("|") }.distinct())
    }

    @Test
    fun aDeleteDialogThatTheSystemRecreatesClosesAndDeletesNothing() {
        val app = tree()
        app.menu(app.folder("A"), R.id.delete)
        app.dialog()
        // Recreating the activity while the delete dialog is open must end with no fragment under
        // that tag and with nothing removed.
        app.controller.recreate()
        app.idle()
        assertEquals(null, app.activity.fragmentManager.findFragmentByTag("?"))
        assertEquals(listOf("Folders in Home", "A", "Notes in Home", "h"), app.shown())
    }

    @Test
    fun removalsAtOnceMoveTheAncestorCountsAndUndoRestoresThem() {
        val app = tree()
        app.folder("A").performClick()
        app.folder("B").performClick()
        // Calling onSwiped directly stands in for the gesture and removes x from B.
        swipeCallback(app).onSwiped(holder(app, "x"), ItemTouchHelper.LEFT)
        app.idle()
        assertEquals(View.VISIBLE, app.view<View>(R.id.emptyFolderNotice).visibility)
        // For example, "_0||A||1|1|0" is location _0, locatedAt Home, name A, one note left, one
        // child folder made, state 0, so the folders themselves stay unmarked.
        assertEquals(listOf("_0||A||1|1|0", "_0_1|_0|B||0|0|0"), listOf(app.folderRow("A"), app.folderRow("B")))
        undo(app)
        assertEquals(listOf("_0||A||2|1|0", "_0_1|_0|B||1|0|0"), listOf(app.folderRow("A"), app.folderRow("B")))
        app.back()
        // The note menu removes at once, with no dialog. A drops from 2 notes to 1.
        app.menu(app.note("y"), R.id.delete)
        assertEquals("_0||A||1|1|0", app.folderRow("A"))
        assertEquals(listOf("Folders in \"A\"", "B"), app.shown())
        // a second removal makes the first one final
        app.folder("B").performClick()
        app.menu(app.note("x"), R.id.delete)
        // Removing x makes y's removal final, so y's row is gone, and A counts 0 notes.
        assertEquals(emptyList<String>(), app.rows("n_text = 'y'"))
        assertEquals("_0||A||0|1|0", app.folderRow("A"))
    }

    @Test
    fun onlyNotesOutsideACutCanBeSwiped() {
        val app = tree()
        val callback = swipeCallback(app)
        // Folders return no movement flags, so only notes can be swiped. Once h is cut by move it
        // loses its flags too.
        assertEquals(0, callback.getMovementFlags(app.recycler, holder(app, "A")))
        assertEquals(true, callback.getMovementFlags(app.recycler, holder(app, "h")) != 0)
        app.menu(app.note("h"), R.id.move)
        assertEquals(0, callback.getMovementFlags(app.recycler, holder(app, "h")))
    }

    @Test
    fun undoPutsSelectedItemsBackInPlaceWithTheirSubheaders() {
        val app = AppDriver()
        listOf("F1", "F2").forEach { app.createFolder(it) }
        listOf("n1", "n2", "n3").forEach { app.createNote(it) }
        val all = app.shown()
        // The long press starts a selection with F2, and the select field adds n2. Deleting them
        // keeps F1, n1 and n3 with both subheaders.
        app.longPress(app.folder("F2"))
        app.note("n2").findViewById<View>(R.id.selectFieldRight).performClick()
        app.view<View>(R.id.bottomSelectionToolbar_delete).performClick()
        app.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals(listOf("Folders in Home", "F1", "Notes in Home", "n1", "n3"), app.shown())
        undo(app)
        assertEquals(all, app.shown())
        app.mainMenu(R.id.selectAll)
        app.view<View>(R.id.bottomSelectionToolbar_delete).performClick()
        val dialog = app.dialog()
        assertEquals(listOf("2 folders from Home", "3 notes from Home"), bullets(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals(emptyList<String>(), app.shown())
        assertEquals(View.VISIBLE, app.view<View>(R.id.emptyFolderNotice).visibility)
        undo(app)
        assertEquals(all, app.shown())
        assertEquals(View.GONE, app.view<View>(R.id.emptyFolderNotice).visibility)
        // After undoing the select-all delete, all five restored items are still selected.
        assertEquals("5", app.text(R.id.bottomSelectionToolbar_count))
    }
}
