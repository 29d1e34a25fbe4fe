/*
 * Robolectric tests of navigation and selection in the explorer. They cover opening folders by tap
 * and by menu, the toolbar title and back button, and the order in which the back key ends states.
 * They also cover the selection toolbar's count and height, touches cancelled by scrolling, and
 * cut mode lasting across folder changes. nested() leaves folder A, at "_0", open with a child B
 * at "_0_1".
 */
package net.fennorex.notesandfolders

import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.view.MotionEvent
import android.view.View
import net.fennorex.notesandfolders.main.CustomViewNewItem
import net.fennorex.notesandfolders.main.vGlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExplorerTest {
    private fun nested(): AppDriver {
        val app = AppDriver()
        app.createFolder("A")
        app.folder("A").performClick()
        app.createFolder("B")
        return app
    }

    @Test
    fun openFolder() {
        val app = nested()
        // Inside A the main title is blank and the extra title is "/ A". One level deeper the
        // parent moves into the title with a trailing space.
        assertEquals("", app.text(R.id.main_toolbar_title))
        assertEquals("/ A", app.text(R.id.main_toolbar_title_extra))
        app.menu(app.folder("B"), R.id.open)
        assertEquals("_0_1", vGlobalVars.expl_current_folder)
        assertEquals("/ A ", app.text(R.id.main_toolbar_title))
        assertEquals("/ B", app.text(R.id.main_toolbar_title_extra))
        assertTrue(app.view<View>(R.id.main_toolbar_back_touchField).isClickable)
        // B has no items, so the empty-folder notice shows.
        assertEquals(View.VISIBLE, app.view<View>(R.id.emptyFolderNotice).visibility)
    }

    @Test
    fun goUp() {
        val app = nested()
        app.folder("B").performClick()
        app.view<View>(R.id.main_toolbar_back_touchField).performClick()
        assertEquals("_0", vGlobalVars.expl_current_folder)
        assertEquals(listOf("Folders in \"A\"", "B"), app.shown())
        app.back()
        assertEquals("", vGlobalVars.expl_current_folder)
        assertEquals("Home", app.text(R.id.main_toolbar_title))
        assertFalse(app.view<View>(R.id.main_toolbar_back_touchField).isClickable)
        assertFalse(app.activity.isFinishing)
        app.back()
        // Back at Home finishes the activity instead of going up.
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun select() {
        val app = AppDriver()
        app.createFolder("F")
        app.createNote("one")
        app.createNote("two")
        app.longPress(app.note("one").findViewById(R.id.selectFieldRight))
        // settle() lets the toolbar's opening animation end, so maxHeight holds its final value.
        app.settle()
        assertEquals("1", app.text(R.id.bottomSelectionToolbar_count))
        assertEquals(56, app.view<ConstraintLayout>(R.id.bottomSelectionToolbar).maxHeight)
        // The new-note button hides while a selection is ongoing.
        assertEquals(View.GONE, app.view<View>(R.id.button_newNote).visibility)
        app.note("two").findViewById<View>(R.id.selectFieldRight).performClick()
        app.menu(app.folder("F"), R.id.select_unselect)
        // Three ways each add one item: long press, tapping the select field, and the overflow
        // menu.
        assertEquals("3", app.text(R.id.bottomSelectionToolbar_count))
        app.view<View>(R.id.bottomSelectionToolbar_close).performClick()
        app.settle()
        assertEquals("", vGlobalVars.expl_selection_ids)
        // Closing the selection clears the stored ids and collapses the toolbar back to height 0.
        assertEquals(0, app.view<ConstraintLayout>(R.id.bottomSelectionToolbar).maxHeight)
        assertEquals(View.VISIBLE, app.view<View>(R.id.button_newNote).visibility)
        app.mainMenu(R.id.selectAll)
        assertEquals("3", app.text(R.id.bottomSelectionToolbar_count))
        // Types 0 and 1, the folders and notes, are all selected, while subheaders are left out.
        assertTrue(app.activity.openFolder_allElements.filter { it.type < 2 }.all { it.selected })
    }

    @Test
    fun aNoteTouchThatScrollingCancelsLeavesTheSelectionAndTheNextTap() {
        val app = AppDriver()
        app.createNote("one")
        app.createNote("two")
        app.longPress(app.note("one").findViewById(R.id.selectFieldRight))
        val text = app.note("two").findViewById<View>(R.id.noteEditText)
        // Each call sends one event at the current time to note two's text.
        fun press(action: Int) = SystemClock.uptimeMillis().let { text.dispatchTouchEvent(MotionEvent.obtain(it, it, action, 1f, 1f, 0)) }
        press(MotionEvent.ACTION_DOWN)
        press(MotionEvent.ACTION_CANCEL)
        app.settle()
        // A down followed by a cancel leaves the count at 1.
        assertEquals("1", app.text(R.id.bottomSelectionToolbar_count))
        press(MotionEvent.ACTION_DOWN)
        app.settle()
        // A down held through settle() selects note two.
        assertEquals("2", app.text(R.id.bottomSelectionToolbar_count))
        press(MotionEvent.ACTION_CANCEL)
        app.touch(text)
        // After a cancel, a full tap then toggles note two off again.
        assertEquals("1", app.text(R.id.bottomSelectionToolbar_count))
    }

    @Test
    fun backKeyEndsCutThenSelectionThenExpansionThenGoesUp() {
        val app = nested()
        app.createNote("n")
        app.menu(app.note("n"), R.id.move)
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_CUT, vGlobalVars.expl_selection_mode)
        // Back first ends the cut, leaving the selection ongoing.
        app.back()
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING, vGlobalVars.expl_selection_mode)
        app.back()
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_NORMAL, vGlobalVars.expl_selection_mode)
        assertEquals("", vGlobalVars.expl_selection_ids)
        app.touch(app.view(R.id.button_newFolder))
        // With no cut or selection left, back collapses the expanded new-folder button before
        // going up.
        app.back()
        assertFalse(app.view<CustomViewNewItem>(R.id.button_newFolder).expanded)
        assertEquals("_0", vGlobalVars.expl_current_folder)
        app.back()
        assertEquals("", vGlobalVars.expl_current_folder)
    }

    @Test
    fun tapWhileSelectingTogglesAndOnlyACutSurvivesOpeningFolders() {
        val app = nested()
        app.createNote("n")
        app.longPress(app.note("n").findViewById(R.id.selectFieldRight))
        // While selecting, a tap on a folder toggles its selection rather than opening it.
        app.folder("B").performClick()
        assertEquals("_0", vGlobalVars.expl_current_folder)
        assertEquals("2", app.text(R.id.bottomSelectionToolbar_count))
        app.back()
        app.menu(app.note("n"), R.id.move)
        // In cut mode a tap opens the folder, and the mode stays through back.
        app.folder("B").performClick()
        assertEquals("_0_1", vGlobalVars.expl_current_folder)
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_CUT, vGlobalVars.expl_selection_mode)
        app.back()
        assertEquals("_0", vGlobalVars.expl_current_folder)
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_CUT, vGlobalVars.expl_selection_mode)
        app.view<View>(R.id.cancelCutButton).performClick()
        assertEquals(vGlobalVars.EXPL_SELECTION_MODE_SELECTION_ONGOING, vGlobalVars.expl_selection_mode)
        // Cancelling the cut returns to selection with only n selected here.
        assertEquals(1, app.activity.getNrSelectedInThisDir())
    }
}
