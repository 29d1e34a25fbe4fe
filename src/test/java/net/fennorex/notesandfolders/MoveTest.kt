/*
 * Tests moving a note and a whole folder through the cut bar, then pasting into whichever folder
 * is open. Each test starts from tree(), pastes with paste(), and checks the stored rows. A folder
 * id such as _1_1 spells its path, so a moved folder's own id, its descendants' ids and the note
 * counts along both ancestor chains must all change.
 */
package net.fennorex.notesandfolders

import android.support.constraint.ConstraintLayout
import android.view.View
import net.fennorex.notesandfolders.main.vGlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoveTest {
    /** Home: folder A (folder C with note z), folder B, note n. */
    private fun tree(): AppDriver {
        // A gets _0 and B gets _1; C, A's first child, gets _0_1 and holds z; the two backs end in
        // Home, where the tests begin.
        val app = AppDriver()
        app.createFolder("A")
        app.createFolder("B")
        app.createNote("n")
        app.folder("A").performClick()
        app.createFolder("C")
        app.folder("C").performClick()
        app.createNote("z")
        app.back()
        app.back()
        return app
    }

    private fun paste(app: AppDriver) {
        app.view<View>(R.id.bottomActionsBarCutUI_hierButton).performClick()
        app.idle()
    }

    @Test
    fun moveNote() {
        val app = tree()
        app.menu(app.note("n"), R.id.move)
        app.settle()
        assertTrue(app.view<ConstraintLayout>(R.id.cutUI).maxHeight > 82)
        app.folder("B").performClick()
        paste(app)
        assertEquals("|_1||n|0|0|0", app.noteRow("n"))
        assertEquals("_1||B||1|0|0", app.folderRow("B"))
        assertEquals(listOf("Notes in \"B\"", "n"), app.shown())
        app.settle()
        assertEquals(0, app.view<ConstraintLayout>(R.id.cutUI).maxHeight)
    }

    @Test
    fun pasteReRootsAFoldersSubtreeAndMovesTheCounts() {
        val app = tree()
        app.longPress(app.folder("A"))
        app.view<View>(R.id.bottomSelectionToolbar_cut).performClick()
        app.folder("B").performClick()
        paste(app)
        // A moved from _0 to _1_1, B's first child, and C and z moved down one level with it; B
        // gained z's note and its created-folder count rose to 1.
        assertEquals(listOf("_1_1|_1|A||1|1|0", "_1||B||1|1|0", "_1_1_1|_1_1|C||1|0|0", "|_1_1_1||z|0|0|0"),
                listOf(app.folderRow("A"), app.folderRow("B"), app.folderRow("C"), app.noteRow("z")))
        app.view<View>(R.id.bottomSelectionToolbar_close).performClick()
        app.folder("A").performClick()
        app.folder("C").performClick()
        app.menu(app.note("z"), R.id.move)
        repeat(3) { app.view<View>(R.id.main_toolbar_back_touchField).performClick() }
        assertEquals("", vGlobalVars.expl_current_folder)
        paste(app)
        // z now lies in Home, so C, A and B each lost their one note, while the created-folder
        // counts of A and B stay at 1.
        assertEquals(listOf("_1_1|_1|A||0|1|0", "_1||B||0|1|0", "_1_1_1|_1_1|C||0|0|0", "|||z|0|0|0"),
                listOf(app.folderRow("A"), app.folderRow("B"), app.folderRow("C"), app.noteRow("z")))
    }

    @Test
    fun aFolderIsNotPastedIntoItsOwnSubtree() {
        val app = tree()
        val before = app.rows()
        app.menu(app.folder("A"), R.id.move)
        // Opening C by setting its id and redrawing makes the paste target A's own child, so every
        // row must stay as before.
        vGlobalVars.expl_current_folder = "_0_1"
        app.activity.renderUI()
        paste(app)
        assertEquals(before, app.rows())
    }
}
