package net.fennorex.notesandfolders

import android.view.View
import net.fennorex.notesandfolders.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsEmptyHome() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Home", activity.findViewById<android.widget.TextView>(R.id.main_toolbar_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyFolderNotice).visibility)
    }
}
