/*
 * Asks a yes/no question whose title comes from titleText and runs the caller's deleteFun when the
 * positive button is pressed. Callers must set mainActivity and deleteFun before it is shown, and
 * onCreate closes instances recreated without them. onCreateDialog builds the title as a TextView
 * inside a padded ConstraintLayout and uses that as the dialog body.
 */
package net.fennorex.notesandfolders.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.DisplayHelper

class SimpleConfirmationDialog : DialogFragment() {

    var positiveButtonText = ""
    var negativeButtonText = ""
    var titleText = "?"

    /**
     * Callback run by the positive button; the negative button just closes the dialog.
     */
    lateinit var deleteFun : () -> Unit

    lateinit var mainActivity: MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates a shown dialog, e.g. after a rotation, without the fields above, so
        // that one closes unshown.
        if (!::mainActivity.isInitialized) { showsDialog = false; dismiss() }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Labels are always taken from string resources here, so values assigned to these two
        // fields before showing are replaced.
        positiveButtonText = getString(R.string.simple_confirmation_dialog_default_positive_action)
        negativeButtonText = getString(R.string.simple_confirmation_dialog_default_negative_action)

        val localBuilder: AlertDialog.Builder = AlertDialog.Builder(activity).setPositiveButton(
                positiveButtonText,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        deleteObjects()
                    }
                }).setNegativeButton(
                negativeButtonText,
                DialogInterface.OnClickListener { _, _ -> }
        )

        val alertDialog: AlertDialog = localBuilder.create()

        // The title is drawn as a custom view: 20sp medium sans-serif in black.
        val ttv = TextView(activity)
        ttv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        ttv.setId(View.generateViewId());
        ttv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        ttv.setTextColor(Color.rgb(0, 0, 0));

        ttv.setText(titleText)

        val layout = ConstraintLayout(activity)
        layout.addView(ttv)

        // mainActivity is read here, so it must be assigned before the dialog is created.
        val applicationContext = mainActivity.applicationContext
        val dialogMarginLeftRightDp = 24
        val dialogMarginLeftRightPx = DisplayHelper.dpToPx(dialogMarginLeftRightDp, applicationContext)
        // 24dp converted to pixels pads every side; the bottom uses integer halving then doubling,
        // so an odd pixel count drops by one, e.g. 63 becomes 62.
        layout.setPadding(dialogMarginLeftRightPx, dialogMarginLeftRightPx, dialogMarginLeftRightPx, dialogMarginLeftRightPx / 2 * 2)

        alertDialog.setView(layout)
        return alertDialog
    }


    private fun deleteObjects() {

        deleteFun()

        return
    }


}
