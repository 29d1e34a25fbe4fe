/*
 * The new-folder button, through CustomViewNewItem's save flow, inserts a folder row whose
 * location extends the open folder's location, then stores the child number it used. At root that
 * counter is vGlobalVars.numbCreatedFoldersRoot, which is persisted by save(). In any other folder
 * the counter is the f_numbCreatedFolders column of the open folder's own row, so each folder
 * numbers its own children.
 */
package net.fennorex.notesandfolders.main

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.AttributeSet
import net.fennorex.notesandfolders.R

/**
 * button_newFolder: writes a folder into the open folder.
 */
class CustomViewNewFolder(context: Context, attrs: AttributeSet) : CustomViewNewItem(context, attrs, R.string.main_new_folder) {

    init {
        setOnTouchListener(NewFolderButtonTouchListener(::onButtonTouch))
    }

    /**
     * The new folder's location is the open folder's plus "_" and the next child number, counted
     * as in MainActivity.actualPaste: at root by numbCreatedFoldersRoot, elsewhere by the open
     * folder's f_numbCreatedFolders.
     */
    override fun saveItem(dBase: SQLiteDatabase, text: String) {
        val currentFolder = vGlobalVars.expl_current_folder
        // Inside "_0", whose counter insertRow set to 0, this gives 1 and so the location "_0_1",
        // which is what the tests expect for B.
        val childNumber = 1 + if (currentFolder == "") vGlobalVars.numbCreatedFoldersRoot
                              else {
            val cDB = dBase.rawQuery("SELECT f_numbCreatedFolders FROM mainTable WHERE f_isLocation = ?", arrayOf(currentFolder))
            cDB.moveToFirst()
            // The count is read before the cursor is closed, and also hands that count on as the
            // branch's value.
            cDB.getInt(0).also { cDB.close() }
        }
        insertRow(dBase, text, currentFolder + "_" + childNumber, "")
        // The new number becomes the stored count, so the next folder here gets the one after it.
        if (currentFolder == "") {
            vGlobalVars.numbCreatedFoldersRoot = childNumber
            vGlobalVars.save()
        } else {
            dBase.update("mainTable", ContentValues().apply { put("f_numbCreatedFolders", childNumber) },
                    "f_isLocation = ?", arrayOf(currentFolder))
        }
    }
}
