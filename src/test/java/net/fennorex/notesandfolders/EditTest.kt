/*
 * Robolectric tests of the edit and rename dialogs, opened from item menus, the selection toolbar
 * and the main menu. In both dialogs the positive button is disabled while the input is empty. A
 * saved note text has its tabs turned into spaces, and renaming changes only the name, leaving a
 * folder's location.
 */
package net.fennorex.notesandfolders

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import net.fennorex.notesandfolders.main.vGlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditTest {
    @Test
    fun editNote() {
        val app = AppDriver()
        app.createNote("draft")
        app.menu(app.note("draft"), R.id.edit)
        val dialog = app.dialog()
        val input = dialog.findViewById<EditText>(R.id.input_newNoteText)
        val save = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("draft", input.text.toString())
        input.setText("")
        // Save turns off as soon as the text is empty.
        assertFalse(save.isEnabled)
        input.setText("final\ttext")
        save.performClick()
        app.idle()
        assertFalse(dialog.isShowing)
        // The note row has empty location, locatedAt and name fields. The tab became a space.
        assertEquals(listOf("|||final text|0|0|0"), app.rows())
        assertEquals(listOf("Notes in Home", "final text"), app.shown())
    }

    @Test
    fun selectionBarEditsTheOneSelectedItem() {
        val app = AppDriver()
        app.createFolder("F")
        app.createNote("n")
        // A long press on the select field starts a selection holding n.
        app.longPress(app.note("n").findViewById(R.id.selectFieldRight))
        app.view<View>(R.id.bottomSelectionToolbar_edit).performClick()
        val dialog = app.dialog()
        assertEquals("n", dialog.findViewById<EditText>(R.id.input_newNoteText).text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        app.idle()
        assertFalse(dialog.isShowing)
        app.menu(app.folder("F"), R.id.select_unselect)
        app.view<View>(R.id.bottomSelectionToolbar_edit).performClick()
        // With two items selected, edit opens nothing new, so the dialog fetched is still the
        // earlier one.
        assertSame(dialog, app.dialog())
        app.menu(app.note("n"), R.id.select_unselect)
        app.view<View>(R.id.bottomSelectionToolbar_edit).performClick()
        // Once only F is selected, edit opens the folder rename dialog filled with its name.
        assertEquals("F", app.dialog().findViewById<EditText>(R.id.input_newFolderName).text.toString())
    }

    @Test
    fun renameFolder() {
        val app = AppDriver()
        app.createFolder("old")
        app.menu(app.folder("old"), R.id.rename)
        val dialog = app.dialog()
        val input = dialog.findViewById<EditText>(R.id.input_newFolderName)
        assertEquals("old", input.text.toString())
        input.setText("")
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        input.setText("new")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("_0||new||0|0|0"), app.rows())
        assertEquals(listOf("Folders in Home", "new"), app.shown())
    }

    @Test
    fun mainMenuRenamesTheOpenFolderAndNotHome() {
        val app = AppDriver()
        app.createFolder("old")
        app.mainMenu(R.id.rename)
        app.activity.fragmentManager.executePendingTransactions()
        // At Home, rename from the main menu opens no dialog.
        assertTrue(app.activity.fragmentManager.findFragmentByTag("?") == null)
        app.folder("old").performClick()
        app.mainMenu(R.id.rename)
        val dialog = app.dialog()
        dialog.findViewById<EditText>(R.id.input_newFolderName).setText("renamed")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals("/ renamed", app.text(R.id.main_toolbar_title_extra))
        // Renaming keeps the folder's location, so it is still the open folder.
        assertEquals("_0", vGlobalVars.expl_current_folder)
    }
}
