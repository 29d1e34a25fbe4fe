/*
 * Checks a fresh start of MainActivity: the Home title, the empty-folder notice, both new-item
 * buttons, and the stub's AdView placed as the ad space's first child.
 */
package net.fennorex.notesandfolders

import android.support.constraint.ConstraintLayout
import android.view.View
import com.google.android.gms.ads.AdView
import net.fennorex.notesandfolders.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsEmptyHome() {
        // Built directly through Robolectric rather than through AppDriver, so nothing is created
        // before the checks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Home", activity.findViewById<android.widget.TextView>(R.id.main_toolbar_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyFolderNotice).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_newNote).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_newFolder).visibility)
        assertTrue(activity.findViewById<ConstraintLayout>(R.id.adSpace_topFixed).getChildAt(0) is AdView)
    }
}
