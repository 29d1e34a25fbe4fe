/*
 * A base class for the two new-item buttons, which leaves only the row insertion to saveItem. A
 * tap expands the view in the expanded setter. save() then replaces tabs, refuses empty text,
 * opens the database, calls saveItem, closes the database, collapses the view and asks
 * MainActivity to render again. setMainActivity, setDarkLayer and setOtherButton fill lateinit
 * fields that the setter and save() read, so they must be called before the first real change of
 * expanded.
 */
package net.fennorex.notesandfolders.main

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import net.fennorex.notesandfolders.R
import net.fennorex.notesandfolders.utils.DBHelper

/**
 * The new-note and new-folder buttons of activity_main. A tap expands the button into an input
 * with cancel and save; the dark layer shows behind it and the other button steps aside.
 */
abstract class CustomViewNewItem(context: Context, attrs: AttributeSet, labelId: Int) : ConstraintLayout(context, attrs) {

    private lateinit var mainActivity: MainActivity
    private lateinit var darkLayer: View
    private lateinit var otherButton: CustomViewNewItem
    /**
     * The other button's visibility at the moment of expansion, so that collapsing restores it and
     * does not force VISIBLE. A button hidden with setVisible(false) stays GONE.
     */
    private var otherButtonVisibility = View.VISIBLE

    private val label: TextView
    private val input: EditText

    /**
     * Setting it opens or closes the input. Closing drops the typed text and the keyboard.
     */
    var expanded = false
        set(value) {
            // Because of this guard, setting the same value twice does nothing. Without it, a
            // second expansion would record the other button's GONE here and collapsing would
            // leave it hidden.
            if (field == value) return
            field = value
            label.visibility = if (value) View.GONE else View.VISIBLE
            for (id in intArrayOf(R.id.newItem_input, R.id.newItem_cancel, R.id.newItem_save)) {
                findViewById<View>(id).visibility = if (value) View.VISIBLE else View.GONE
            }
            // Assigning layoutParams again makes the view lay itself out anew, at full parent
            // width while expanded.
            layoutParams = layoutParams.apply { width = if (value) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT }
            darkLayer.visibility = if (value) View.VISIBLE else View.GONE
            if (value) otherButtonVisibility = otherButton.visibility
            otherButton.visibility = if (value) View.GONE else otherButtonVisibility
            if (value) {
                // A tap on the dark layer behind the input collapses the view the same way the
                // cancel button does.
                darkLayer.setOnClickListener { cancelExpandedButton() }
                input.requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(input, 0)
            } else {
                // Because save() collapses after writing, this clearing also empties the input
                // after each save, so the next expansion starts blank.
                input.setText("")
                mainActivity.closeKeyboard()
            }
        }

    init {
        inflate(context, R.layout.custom_view_new_item, this)
        label = findViewById(R.id.newItem_label)
        label.setText(labelId)
        input = findViewById(R.id.newItem_input)
        input.setHint(labelId)
        findViewById<View>(R.id.newItem_cancel).setOnClickListener { cancelExpandedButton() }
        findViewById<View>(R.id.newItem_save).setOnClickListener { save() }
        // The listener returns true for every editor action, so it consumes them all, but only
        // DONE saves.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) save()
            true
        }
    }

    /**
     * Writes the new row into the open folder through dBase, which save() opens and closes; text
     * is never empty and holds no tab.
     */
    protected abstract fun saveItem(dBase: SQLiteDatabase, text: String)

    /**
     * A row in the open folder, with no NULL in the columns that MainActivity.renderUI reads.
     */
    protected fun insertRow(dBase: SQLiteDatabase, f_name: String, f_isLocation: String, n_text: String) {
        // The created and modified columns share one timestamp. locatedAt is the folder open at
        // the time of the call. A note passes empty f_name and f_isLocation, which is how the
        // tests see note rows, as "|||text|0|0|0".
        val now = System.currentTimeMillis()
        dBase.insert("mainTable", null, ContentValues().apply {
            put("locatedAt", vGlobalVars.expl_current_folder)
            put("f_name", f_name)
            put("f_isLocation", f_isLocation)
            put("f_numbNotes", 0)
            put("f_numbCreatedFolders", 0)
            put("n_title", "")
            put("n_text", n_text)
            put("created", now)
            put("modified", now)
            put("state", DBHelper.STATE_NORMAL)
        })
    }

    /**
     * The touch handling of the collapsed button: pressed while held, expanded when let go.
     */
    protected fun onButtonTouch(v: View, event: MotionEvent): Boolean {
        // The listener returns true for every action, so the button keeps the whole gesture.
        // Pressed state shows from DOWN until the gesture is cancelled or released.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> isPressed = true
            MotionEvent.ACTION_CANCEL -> isPressed = false
            MotionEvent.ACTION_UP -> {
                isPressed = false
                expanded = true
            }
        }
        return true
    }

    private fun save() {
        // Tabs join the folder names of a path, so they become spaces here too.
        val text = input.text.toString().replace('\t', ' ')
        // Only exactly empty text is refused, after tabs became spaces. The view stays expanded
        // and the database is not opened, while text made only of spaces is saved.
        if (text == "") return
        val dBase = DBHelper(context).writableDatabase
        saveItem(dBase, text)
        // The database is closed before renderUI, which reads the rows again on its own.
        dBase.close()
        expanded = false
        mainActivity.renderUI()
    }

    fun setMainActivity(activity: MainActivity) {
        mainActivity = activity
    }

    fun setDarkLayer(view: View) {
        darkLayer = view
    }

    fun setOtherButton(button: CustomViewNewItem) {
        otherButton = button
    }

    fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBigButton(big: Boolean) {
        // The Kotlin textSize setter takes scaled pixels (sp).
        label.textSize = if (big) 16f else 12f
    }

    fun cancelExpandedButton() {
        expanded = false
    }
}
