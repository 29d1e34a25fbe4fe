/*
 * Opens the notes database through SQLiteOpenHelper, which calls onCreate to build the single
 * table on a fresh install and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The table has both folder columns (f_) and note columns (n_), plus a state
 * column that holds the STATE_ constants.
 */
package net.fennorex.notesandfolders.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

val DATABASE_NAME = "notes_db"
/**
 * Raising this to 3 makes SQLiteOpenHelper call onUpgrade with oldVersion 2 on existing installs,
 * so onUpgrade needs a matching branch.
 */
val DATABASE_VERSION = 2

class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    //tableName is the name of the table, so that SQLInput-strings can be properly formated
    private val tableName = "mainTable"

    // if something is added here, then increase DATABASE_VERSION above
    private val tableCreate = "CREATE TABLE if not exists '" + tableName + "' (_id integer PRIMARY KEY autoincrement," +
            " locatedAt text, f_name text, f_isLocation text, f_numbNotes integer, f_numbCreatedFolders integer," +
            " n_title text, n_text text, created integer, modified integer, state integer)"

    companion object {
        const val STATE_NORMAL:Int = 0
        const val STATE_LAST_REMOVED:Int = 1
    }

    override fun onCreate(db: SQLiteDatabase) = db.execSQL(tableCreate)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version 1 database lacks the state column, so it is added here and filled with
        // STATE_NORMAL; fresh installs get it from tableCreate instead.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN state integer")

            val values = ContentValues()
            values.put("state", STATE_NORMAL)
            db.update(tableName, values, "", null)
        }
    }

}
