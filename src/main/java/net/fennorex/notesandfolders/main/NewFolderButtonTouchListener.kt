/*
 * Wraps a lambda as a View.OnTouchListener, and the lambda's Boolean result tells Android whether
 * the touch was consumed.
 */
package net.fennorex.notesandfolders.main

import android.view.MotionEvent
import android.view.View

internal class NewFolderButtonTouchListener(private val function: (v: View, event: MotionEvent) -> Boolean) : View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        return function(v, event)

    }

}
