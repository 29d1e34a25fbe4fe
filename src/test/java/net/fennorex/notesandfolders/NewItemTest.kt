/*
 * Tests the two expanding new-item buttons and the rows they store. A folder's id takes the next
 * number from its parent's counter, a note adds one to the note count of every ancestor folder,
 * and closing a button by tap, back or cancel stores nothing. Each test starts a fresh AppDriver
 * and reads state through its rows(), shown() and view helpers.
 */
package net.fennorex.notesandfolders

import android.view.View
import android.widget.EditText
import net.fennorex.notesandfolders.main.CustomViewNewItem
import net.fennorex.notesandfolders.main.vGlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewItemTest {
    @Test
    fun createFolder() {
        val app = AppDriver()
        app.touch(app.view(R.id.button_newFolder))
        // While the folder button is open, the dark layer covers the screen and the note button is
        // hidden; saving brings both back.
        assertEquals(View.VISIBLE, app.view<View>(R.id.darkLayer).visibility)
        assertEquals(View.GONE, app.view<View>(R.id.button_newNote).visibility)
        app.createFolder("Work")
        assertEquals(listOf("_0||Work||0|0|0"), app.rows())
        assertEquals(listOf("Folders in Home", "Work"), app.shown())
        assertEquals(View.GONE, app.view<View>(R.id.darkLayer).visibility)
        assertEquals(View.VISIBLE, app.view<View>(R.id.button_newNote).visibility)
    }

    @Test
    fun createNote() {
        val app = AppDriver()
        app.createNote("Milk\tand eggs")
        // The tab in the title is stored and shown as a space.
        assertEquals(listOf("|||Milk and eggs|0|0|0"), app.rows())
        assertEquals(listOf("Notes in Home", "Milk and eggs"), app.shown())
    }

    @Test
    fun childNumbersComeFromTheOpenFoldersCounter() {
        val app = AppDriver()
        app.createFolder("A")
        app.createFolder("B")
        app.folder("A").performClick()
        app.createFolder("C")
        app.createFolder("D")
        // Root ids count from _0 while A's children count from _0_1. The root counter reads 1
        // after _0 and _1, so it holds the last number used, whereas A's count of 2 matches its
        // children _0_1 and _0_2.
        assertEquals(listOf("_0||A||0|2|0", "_1||B||0|0|0", "_0_1|_0|C||0|0|0", "_0_2|_0|D||0|0|0"), app.rows())
        assertEquals(1, vGlobalVars.numbCreatedFoldersRoot)
    }

    @Test
    fun noteCountsGrowAlongTheAncestors() {
        val app = AppDriver()
        app.createFolder("A")
        app.createFolder("Other")
        app.folder("A").performClick()
        app.createFolder("B")
        app.folder("B").performClick()
        app.createNote("deep")
        assertEquals("_0||A||1|1|0", app.folderRow("A"))
        assertEquals("_0_1|_0|B||1|0|0", app.folderRow("B"))
        assertEquals("_1||Other||0|0|0", app.folderRow("Other"))
        assertEquals("|_0_1||deep|0|0|0", app.noteRow("deep"))
    }

    @Test
    fun expandedButtonClosesWithoutSaving() {
        val app = AppDriver()
        val note = app.view<CustomViewNewItem>(R.id.button_newNote)
        app.touch(note)
        note.findViewById<View>(R.id.newItem_save).performClick()
        // Saving with the input still empty leaves the button open, and no row is stored.
        assertTrue(note.expanded)
        app.view<View>(R.id.darkLayer).performClick()
        assertFalse(note.expanded)
        app.touch(note)
        note.findViewById<EditText>(R.id.newItem_input).setText("typed")
        app.back()
        assertFalse(note.expanded)
        // Back closes the open button without keeping the typed text, and it does not finish the
        // activity.
        assertFalse(app.activity.isFinishing)
        val folder = app.view<CustomViewNewItem>(R.id.button_newFolder)
        app.touch(folder)
        folder.findViewById<View>(R.id.newItem_cancel).performClick()
        assertFalse(folder.expanded)
        assertEquals(View.GONE, app.view<View>(R.id.darkLayer).visibility)
        assertEquals(emptyList<String>(), app.rows())
    }
}
