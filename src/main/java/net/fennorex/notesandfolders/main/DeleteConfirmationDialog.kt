/*
 * Asks the user to confirm deleting a set of explorer items, summarising how many folders, notes
 * and notes inside those folders will go. The caller must set mainActivity, objectsToDelete and
 * deleteFun before the dialog is created. onCreateDialog counts the items and builds a title plus
 * up to three CustomViewBullet lines from plural strings, worded for the home view or for the
 * named current folder. It then chains the shown lines below the title with a ConstraintSet. The
 * delete button runs deleteFun, and the dialog removes nothing itself.
 */
package net.fennorex.notesandfolders.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.DisplayHelper

class DeleteConfirmationDialog : DialogFragment() {

    companion object {
        const val TAG = "MTAG: DeleteConfirma..."
    }

    lateinit var mainActivity: MainActivity
    lateinit var objectsToDelete : List<ExplorerData>
    /**
     * This does the actual deletion and is called only from the positive button.
     */
    lateinit var deleteFun: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates a shown dialog, e.g. after a rotation, without the fields above, so
        // that one closes unshown.
        if (!::objectsToDelete.isInitialized) { showsDialog = false; dismiss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this.activity)

        builder

                .setPositiveButton(getString(R.string.delete_confirmation_dialog_action_delete), { _, _ ->

                    deleteObjects()

                }).setNegativeButton(getString(R.string.delete_confirmation_dialog_action_cancel), { _, _ ->

                })

        // The dialog is created first, and the custom view is supplied to it afterwards with
        // setView.
        val dialog = builder.create()

        // Title
        var titleTextView = TextView(this.activity)
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // ConstraintSet links views by id, so each view placed in the layout gets a generated one.
        titleTextView.id = View.generateViewId()
        titleTextView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        titleTextView.setTextColor(Color.rgb(0,0,0))

        titleTextView.text = getString(R.string.delete_confirmation_dialog_title)

        var mainView = ConstraintLayout(this.activity)
        mainView.addView(titleTextView)

        // Bullets-DATA
        // the last entry of the location path is the current folder's name
        val parentFolders = vGlobalVars.expl_current_locationName.split("\t")
        var numbNestedFolders = 0
        var numbNotes = 0
        var numbNotesInNestedFolders = 0
        objectsToDelete.forEach {

            if(it.type == ExplorerData.type_folder){
                numbNestedFolders += 1
                // f_numbNotes is text, so a value that is not an integer, such as "abc", counts as
                // 0, while "5" adds 5.
                numbNotesInNestedFolders += it.f_numbNotes.toIntOrNull() ?: 0

            } else if(it.type == ExplorerData.type_note){
                numbNotes += 1
            }

        }

        // A location of Home, tab, Work yields "Work" in quotes, and an empty last segment uses
        // the unnamed-folder string. split always returns at least one element, so the index is
        // valid.
        val currentFolderName = if(parentFolders[parentFolders.size - 1] != "") ("\"" + parentFolders[parentFolders.size - 1] + "\"") else getString(R.string.delete_confirmation_dialog_unnamed_folder)

        // Bullet Folders
        val bulletView_folders = CustomViewBullet(this.activity)

        var translation = ""
        // An empty expl_current_folder means the home view, whose wording takes no folder name.
        if(vGlobalVars.expl_current_folder != ""){
            // The count picks the plural form and is then formatted into it together with the
            // folder name.
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_folders_string_folder, numbNestedFolders, numbNestedFolders, currentFolderName)
        } else {
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_folders_string_home, numbNestedFolders, numbNestedFolders)
        }

        bulletView_folders.text = translation

        bulletView_folders.id = View.generateViewId()

        // A bullet with a zero count is built but never added, and the constraint steps below skip
        // it too.
        if(numbNestedFolders > 0){
            mainView.addView(bulletView_folders)
        }

        // Bullet Notes
        val bulletView_notes = CustomViewBullet(this.activity)

        if(vGlobalVars.expl_current_folder != ""){
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_notes_string_folder, numbNotes, numbNotes, currentFolderName)
        } else {
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_notes_string_home, numbNotes, numbNotes)
        }

        bulletView_notes.text = translation
        bulletView_notes.id = View.generateViewId()

        if(numbNotes > 0){
            mainView.addView(bulletView_notes)
        }

        // Bullet Notes in Nested Folders
        val bulletView_notesInFolders = CustomViewBullet(this.activity)

        // Which wording is used for these notes depends on whether exactly one folder is deleted,
        // while their plural form follows the note count.
        if(numbNestedFolders == 1){
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_notes_in_subfolder_string, numbNotesInNestedFolders, numbNotesInNestedFolders)
        } else {
            translation = resources.getQuantityString(R.plurals.delete_confirmation_dialog_notes_in_subfolders_string, numbNotesInNestedFolders, numbNotesInNestedFolders)
        }

        bulletView_notesInFolders.text = translation
        bulletView_notesInFolders.id = View.generateViewId()

        if(numbNotesInNestedFolders > 0){
            mainView.addView(bulletView_notesInFolders)
        }

        // Layout
        val padding = DisplayHelper.dpToPx(24, mainActivity.applicationContext)
        // Integer division drops an odd pixel, so 63px gives 62px bottom padding and 64px stays
        // 64px.
        val verticalPadding = padding / 2 * 2
        mainView.setPadding(padding, padding, padding, verticalPadding)

        dialog.setView(mainView)

        // Layout Constraints
        var marginBetweenBullets = 20

        val constraintSet = ConstraintSet()
        // clone reads the children present now, so every shown view has to be added before this.
        constraintSet.clone(mainView)

        var lastConstrainingView: View = titleTextView
        // The first shown bullet sits 20dp below the title, and each later one sits 4dp below the
        // one before it. With no folders, the notes line takes the 20dp gap under the title.
        var marginTop: Int = marginBetweenBullets

        /// LOGIC
        /// if there are items to show, chain them below each other in this order:
        /// folders, notes, notes in nested folders.

        // folders
        if(numbNestedFolders > 0){

            constraintSet.connect(bulletView_folders.id, ConstraintSet.TOP, lastConstrainingView.id, ConstraintSet.BOTTOM, DisplayHelper.dpToPx(marginBetweenBullets, mainActivity.applicationContext))

            lastConstrainingView = bulletView_folders
            marginTop = 4
        }

        // notes
        if(numbNotes > 0){

            constraintSet.connect(bulletView_notes.id, ConstraintSet.TOP, lastConstrainingView.id, ConstraintSet.BOTTOM, DisplayHelper.dpToPx(marginTop, mainActivity.applicationContext))

            lastConstrainingView = bulletView_notes
            marginTop = 4
        }

        // notes in nested folders
        if(numbNotesInNestedFolders > 0){

            constraintSet.connect(bulletView_notesInFolders.id, ConstraintSet.TOP, lastConstrainingView.id, ConstraintSet.BOTTOM, DisplayHelper.dpToPx(marginTop, mainActivity.applicationContext))

            lastConstrainingView = bulletView_notesInFolders
        }

        constraintSet.applyTo(mainView)

        return dialog

    }

    private fun deleteObjects(){

        // This runs the caller's callback, which holds the deletion logic.
        deleteFun()

    }

}
