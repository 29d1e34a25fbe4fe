/*
 * Loads one note's text from the local SQLite table by the "_id" argument, lets the user edit it
 * in an AlertDialog, and writes it back. Views exist only once the dialog is shown, so the show
 * listener looks them up, wires the Done key and the Save button to saveEditNote, and then fills
 * the field through prepareEditNote. saveEditNote stores the text, asks the host MainActivity to
 * clear its selection and re-render, hides the keyboard and dismisses. The host activity is cast
 * to MainActivity on save and on dismiss.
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
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.DBHelper

class EditNoteDialog : DialogFragment() {
    private var _id: String? = null
    /**
     * Holds the loaded row as [_id, n_text]; an unchanged first element after the query means no
     * row matched.
     */
    var data = arrayOf("","")


    private lateinit var aDialog: AlertDialog
    private lateinit var aDialog_header: TextView
    private var aDialog_negButton: Button? = null
    private lateinit var aDialog_posButton: Button

    private lateinit var input_newNoteText: EditText

    lateinit var mainActivity: MainActivity






    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        // Replacing the button's own listener later, in the show listener, overrides AlertDialog's
        // default click handling, so a click does not dismiss by itself; saveEditNote dismisses
        // instead.
        builder.setPositiveButton(getString(R.string.edit_note_dialog_save), {_, _ -> }) //click handling is set in the show listener
                .setNegativeButton(getString(R.string.edit_note_dialog_cancel), DialogInterface.OnClickListener { dialog, id ->
                    Log.d(TAG, "cancel onclick reached")

                })

        //call layout xml
        builder.setView(R.layout.dialog_edit_note)





        //initialize aDialog
        aDialog = builder.create()

        // Opens the soft keyboard together with the dialog.
        aDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // If "_id" is missing, prepareEditNote closes the dialog as soon as it is shown.
        _id = arguments.getString("_id")


        //when views are available - set them up
        aDialog.setOnShowListener({ di: DialogInterface ->
            //initialize views
            input_newNoteText = aDialog.findViewById<EditText>(R.id.input_newNoteText)
            aDialog_posButton = aDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            aDialog_header = aDialog.findViewById<TextView>(R.id.header)


            input_newNoteText.setOnEditorActionListener(TextView.OnEditorActionListener { textView, pressedButton, keyEvent ->
                if(pressedButton == EditorInfo.IME_ACTION_DONE && input_newNoteText.text.toString() != "") {
                    saveEditNote()
                }
                true
            })


            // Save starts disabled; the watcher below enables it once the field holds text.
            aDialog_posButton.isEnabled = false
            aDialog_posButton.setOnClickListener({
                saveEditNote()
            })


            input_newNoteText.addTextChangedListener(object : TextWatcher {


                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    val d: AlertDialog = dialog as AlertDialog

                    val b: Button = d.getButton(DialogInterface.BUTTON_POSITIVE)

                    // Any non-empty text, even a single space, enables Save.
                    b.isEnabled = input_newNoteText.text.toString() != ""
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

            })


            // Runs after the watcher is attached, so its setText triggers afterTextChanged and
            // enables Save when the loaded note is non-empty.
            prepareEditNote()
            // Puts the cursor after the last character of the loaded text.
            input_newNoteText.setSelection(input_newNoteText.length())
        })


        return aDialog
    }

    fun prepareEditNote() {
        if(_id == null) {
            dismiss()
            return
        }


        val currentActivity = activity

        val db = DBHelper(currentActivity)
        val localBase = db.writableDatabase

        val mtm_cursor = localBase.rawQuery("SELECT _id, n_text FROM mainTable WHERE _id = ?", arrayOf(_id))

        // If several rows matched, the last one read is kept.
        while (mtm_cursor.moveToNext()) {
            data = arrayOf(mtm_cursor.getString(0), mtm_cursor.getString(1))
        }

        mtm_cursor.close()
        localBase.close()
        db.close()

        // No matching row leaves data at its initial value, so the dialog closes.
        if(data[0] == "") {
            dismiss()
            return
        }

        input_newNoteText.setText(data[1])
    }

    /**
     * We want to hide keyboard after the dialog is dismissed
     */
    override fun onDismiss(dialog: DialogInterface?) {
        Log.d(TAG, "ondismiss reached")
        super.onDismiss(dialog)
        (activity as MainActivity).closeKeyboard(activity.currentFocus)
    }

    fun saveEditNote() {
        actualSaveNote()
        (activity as MainActivity).idEmptySelection()
        (activity as MainActivity).renderUI()
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input_newNoteText.getWindowToken(), 0)
        dismiss()
    }


    private fun actualSaveNote() {
        // Tabs become spaces, e.g. "a\tb" is stored as "a b".
        var cleanString = input_newNoteText.text.toString().replace(DELIMITER1, DELIMITER1_replace)

        // Empty text leaves the row unchanged, though saveEditNote still re-renders and dismisses.
        if(cleanString == "") {
            return
        }

        val currentActivity = activity

        val db = DBHelper(currentActivity)
        val localBase = db.writableDatabase

        val values = ContentValues()
        values.put("n_text", cleanString)
        // Stores the edit time in epoch milliseconds.
        values.put("modified", System.currentTimeMillis())

        localBase.update("mainTable", values, "_id = ?", arrayOf(_id.toString()))

        localBase.close()
        db.close()
    }

    companion object {
        const val TAG: String = "MTAG: CustomViewNewN..."
        const val DELIMITER1: Char = '\t'
        const val DELIMITER1_replace: Char = ' '
    }
}
