package net.fennorex.notesandfolders.utils

import android.app.Activity

/**
 * Cached int preference, loaded on the first get(); set() changes only memory until save() writes
 * it.
 */
class GlobalVarObject_Int {

    private val vKeyValueA: myKeyValueAccess
    private val key: String // has to be unique in the entire Application
    private var savedValue: Int? = null // used for direct check if something has changed
    private var currentValue: Int? = null

    private val defaultValue:Int

    constructor(pKey: String,pDefaultValue:Int, context: Activity) {

        vKeyValueA = myKeyValueAccess(context)
        key = pKey
        defaultValue = pDefaultValue
    }

    fun get():Int {
        if (currentValue == null) {
            // stored as a string in the shared preferences
            savedValue = vKeyValueA.getWithKey(key,defaultValue.toString(),true).toInt()
            currentValue = savedValue
        }
        return currentValue!!
    }

    fun set(value: Int) {
        currentValue = value
    }

    fun save() {
        if (currentValue == null) {return} // var has never been retrieved

        // Writes only when the value differs from the last loaded or saved one.
        if (savedValue != currentValue) {
            vKeyValueA.setWithKey(key, currentValue.toString())
        }

        savedValue = currentValue
    }
}
