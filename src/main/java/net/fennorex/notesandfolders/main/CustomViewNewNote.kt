/*
 * The new-note button inserts a note row into the open folder. It then raises f_numbNotes by one
 * on every folder on the path to it, in a single UPDATE. At root there is no folder row, so only
 * the note is written.
 */
package net.fennorex.notesandfolders.main

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.AttributeSet
import net.fennorex.notesandfolders.R

/**
 * button_newNote: writes a note into the open folder.
 */
class CustomViewNewNote(context: Context, attrs: AttributeSet) : CustomViewNewItem(context, attrs, R.string.main_new_note) {

    init {
        setOnTouchListener(NewNoteButtonTouchListener(::onButtonTouch))
    }

    /**
     * The note row, then every ancestor of the open folder, itself included, counts one more note:
     * the prefix walk of MainActivity.removeFolderOrNote, "_3_7" giving "_3" and "_3_7".
     */
    override fun saveItem(dBase: SQLiteDatabase, text: String) {
        val currentFolder = vGlobalVars.expl_current_folder
        insertRow(dBase, "", "", text)
        if (currentFolder != "") {
            val explCurrentFolderCutUp = currentFolder.split("_")
            // "_3_7".split("_") is ["", "3", "7"]. Starting the range at 2 skips the lone empty
            // first element, and each prefix becomes one "?" bound to its value.
            val ancestors = (2..explCurrentFolderCutUp.size).map { explCurrentFolderCutUp.subList(0, it).joinToString("_") }
            dBase.execSQL("UPDATE mainTable SET f_numbNotes = f_numbNotes + 1 WHERE f_isLocation IN (" +
                    ancestors.joinToString(", ") { "?" } + ")", ancestors.toTypedArray())
        }
    }
}
