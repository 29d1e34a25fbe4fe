@file:JvmName("DBHelperKt")

package net.fennorex.notesandfolders.utils

val DATABASE_NAME = "notes_db"
/**
 * Raise this when the table schema changes so onUpgrade runs on existing installs.
 */
val DATABASE_VERSION = 2
