/*
 * Shows a dialog that renames the folder rows identified by the f_isLocation argument in
 * mainTable. onCreateDialog builds an AlertDialog whose views are only looked up in the show
 * listener. That listener wires the Done key, the save button and a TextWatcher, then prefills the
 * field through prepareEditFolder. Saving goes from saveEditFolder to actualSaveFolder, which
 * writes the tab-free name back with an update keyed on the same f_isLocation. It then asks
 * MainActivity to clear its selection and redraw. prepareEditFolder closes the dialog at once when
 * the argument or a matching row is missing.
 */
package net.fennorex.notesandfolders.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.DBHelper

class RenameFolderDialog : DialogFragment() {

    companion object {
        const val TAG = "MTAG: CustomViewNewN..."
        /**
         * Tabs typed into a name are swapped for the replacement space before saving, so a name
         * typed as a, tab, b is stored as "a b".
         */
        const val DELIMITER1 = '\t'
        const val DELIMITER1_replace = ' '
    }

    lateinit var mainActivity: MainActivity

    private lateinit var aDialog: AlertDialog
    /**
     * Location key read from the arguments Bundle; it selects the row to prefill and every row the
     * update touches.
     */
    private var f_isLocation: String? = null
    private lateinit var aDialog_posButton : Button
    private lateinit var aDialog_negButton : Button
    private lateinit var aDialog_header : TextView
    private lateinit var input_newFolderName : EditText

    /**
     * Holds _id, f_isLocation and f_name of the matched row; it stays three empty strings when no
     * row matches, which prepareEditFolder treats as not found.
     */
    var data = arrayOf("", "", "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty listeners only make the two buttons appear; the real save handler is attached
        // to the positive button once the dialog is shown.
        val localBuilder = AlertDialog.Builder(this.activity).setPositiveButton(getString(R.string.rename_folder_save_action), DialogInterface.OnClickListener { _, _ -> }).setNegativeButton(getString(R.string.rename_folder_dialog_cancel_action), DialogInterface.OnClickListener { _, _ -> })
        localBuilder.setView(R.layout.dialog_rename_folder)

        aDialog = localBuilder.create()
        aDialog.window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE)


        // Callers must supply an arguments Bundle; a missing key leaves f_isLocation null and the
        // dialog then closes in prepareEditFolder.
        f_isLocation = arguments.getString("f_isLocation")


        // Views of a layout given to the builder, and the dialog buttons, only exist after the
        // dialog is shown, so all lookups and listeners are set up here.
        aDialog.setOnShowListener {


            input_newFolderName = aDialog.findViewById(R.id.input_newFolderName)

            aDialog_posButton = aDialog.getButton(AlertDialog.BUTTON_POSITIVE)


            aDialog_header = aDialog.findViewById(R.id.header)

            // Done saves only with a non-empty name; returning true consumes every editor action
            // so the keyboard does not run its own handling.
            input_newFolderName.setOnEditorActionListener { v, actionId, event ->
                if (actionId == IME_ACTION_DONE) {
                    if (input_newFolderName.text.toString() != "") {
                        saveEditFolder()
                    }
                }
                true
            }


            // Starts disabled; the setText in prepareEditFolder fires the watcher below and
            // enables it when the stored name is non-empty.
            aDialog_posButton.isEnabled = false

            // Setting the listener directly on the shown button replaces the AlertDialog's
            // auto-closing one, so the dialog closes only through saveEditFolder.
            aDialog_posButton.setOnClickListener {
                saveEditFolder()
            }


            input_newFolderName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val d = dialog as AlertDialog
                    val positiveButton_save = d.getButton(AlertDialog.BUTTON_POSITIVE)
                    // Keeps save usable only while the field is non-empty; whitespace-only text
                    // still counts as a name.
                    positiveButton_save.isEnabled = input_newFolderName.text.toString() != ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })


            // Must run after the watcher is added so the prefilled text updates the button state;
            // the selection then puts the cursor after the name.
            prepareEditFolder()
            input_newFolderName.setSelection(input_newFolderName.length())

        }

        return aDialog
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        (activity as MainActivity).closeKeyboard(activity!!.currentFocus!!)

    }


    /**
     * Loads the folder's current name into the field, or dismisses if f_isLocation is null or no
     * row leaves both _id and f_isLocation non-empty in data.
     */
    internal fun prepareEditFolder() {
        if (f_isLocation == null) {
            dismiss()
            return
        }


        val helper = DBHelper(this.activity!!)
        val database = helper.writableDatabase
        val query = "SELECT _id, f_isLocation, f_name FROM mainTable WHERE f_isLocation = ?"
        val cursor = database.rawQuery(query, arrayOf(f_isLocation.toString()))

        // the last matching row wins
        while (cursor.moveToNext()) {
            data = arrayOf(cursor.getString(0), cursor.getString(1), cursor.getString(2))
        }

        // Closing the cursor once we don't need it
        cursor.close()

        // Closing the database once it's not needed anymore
        database.close()
        helper.close()

        if (data[0] == "" || data[1] == "") {
            dismiss()
            return
        }

        input_newFolderName.setText(data[2])
    }




    /**
     * The row is written before MainActivity redraws, so renderUI shows the new name; the keyboard
     * is hidden before dismiss while the field still has a window token.
     */
    internal fun saveEditFolder() {
        actualSaveFolder()

        (activity as MainActivity).idEmptySelection()
        (activity as MainActivity).renderUI()

        val inputMethodManager = activity!!.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(input_newFolderName.getWindowToken(), 0)

        dismiss()
    }



    /**
     * Returns without touching the database when the cleaned name is empty. The update has no _id
     * filter, so every row sharing f_isLocation gets the new name.
     */
    private fun actualSaveFolder() {

        // clean f_name (replace DELIMITER1's with something else)

        val cleaned_f_name = input_newFolderName.text.toString().replace(DELIMITER1, DELIMITER1_replace)
        if (cleaned_f_name == "") {
            return
        }


        val helper = DBHelper(this.activity!!)
        val database = helper.writableDatabase


        // new name
        val values = ContentValues()
        values.put("f_name", cleaned_f_name)


        var localWhere = "f_isLocation = ?"
        database.update("mainTable", values, localWhere, arrayOf(f_isLocation.toString()))


        database.close()
        helper.close()
    }




}
