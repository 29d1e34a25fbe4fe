/*
 * Tests that the notes database and the saved UI state outlive the activity, and that a version 1
 * database is upgraded when the app opens it. A restart here is a full pause, stop and destroy of
 * one AppDriver, followed by a new one.
 */
package net.fennorex.notesandfolders

import android.database.sqlite.SQLiteDatabase
import net.fennorex.notesandfolders.main.vGlobalVars
import net.fennorex.notesandfolders.utils.myKeyValueAccess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateTest {
    @Test
    fun stateSurvivesARestart() {
        val first = AppDriver()
        first.createFolder("A")
        first.folder("A").performClick()
        first.createNote("n")
        first.longPress(first.note("n").findViewById(R.id.selectFieldRight))
        first.controller.pause().stop().destroy()
        val app = AppDriver()
        // The new activity reopens in A with the note still selected, so the open folder and the
        // selection were both restored.
        assertEquals("_0", vGlobalVars.expl_current_folder)
        assertEquals("/ A", app.text(R.id.main_toolbar_title_extra))
        assertEquals("1", app.text(R.id.bottomSelectionToolbar_count))
        assertEquals(true, app.activity.openFolder_notes.single().selected)
        app.back()
        app.back()
        app.createFolder("B")
        // B lands in Home as _1, not _0, so the root folder counter was restored too.
        assertEquals("_1||B||0|0|0", app.folderRow("B"))
    }

    @Test
    fun aStoredIntIsReadBack() {
        val store = myKeyValueAccess(AppDriver().activity)
        store.setIntWithKey("k", 5)
        assertEquals(5, store.getIntWithKey("k"))
    }

    @Test
    fun versionOneDatabaseIsUpgraded() {
        val context = RuntimeEnvironment.getApplication()
        // openOrCreateDatabase needs the database folder to exist, so it is made first.
        val path = context.getDatabasePath("notes_db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE mainTable (_id integer PRIMARY KEY autoincrement, locatedAt text, f_name text," +
                    " f_isLocation text, f_numbNotes integer, f_numbCreatedFolders integer, n_title text, n_text text," +
                    " created integer, modified integer)")
            execSQL("INSERT INTO mainTable (locatedAt, f_name, f_isLocation, f_numbNotes, f_numbCreatedFolders, n_text)" +
                    " VALUES ('', 'old folder', '_0', 1, 0, ''), ('_0', '', '', 0, 0, 'old note')")
            // Setting version writes user_version 1, so the app finds an old schema to upgrade;
            // closing releases the file.
            version = 1
            close()
        }
        val app = AppDriver()
        assertEquals(listOf("Folders in Home", "old folder"), app.shown())
        // The expected rows list f_isLocation, locatedAt, f_name, n_text, f_numbNotes and
        // f_numbCreatedFolders in that order, then a trailing 0 that the version 1 table has no
        // column for.
        assertEquals(listOf("_0||old folder||1|0|0", "|_0||old note|0|0|0"), app.rows())
    }
}
