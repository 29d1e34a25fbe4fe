package net.fennorex.notesandfolders.utils

import android.app.Activity

/**
 * Cached string preference, loaded on the first get(); set() changes only memory until save()
 * writes it.
 */
class GlobalVarObject_String {

    private val vKeyValueA: myKeyValueAccess
    private val key: String // has to be unique in the entire Application
    private var savedValue: String? = null // used for check if something has changed
    private var currentValue: String? = null   // used for easy manipulation

    private val defaultValue:String

    constructor(pKey: String,pDefaultValue:String, context: Activity) {

        vKeyValueA = myKeyValueAccess(context)
        key = pKey
        defaultValue = pDefaultValue
    }

    fun get():String {
        if (currentValue == null) {
            // A missing key returns defaultValue and also stores it, because saveIfNull is true.
            savedValue = vKeyValueA.getWithKey(key,defaultValue,true)
            currentValue = savedValue
        }
        return currentValue!!
    }

    fun set(value: String) {
        currentValue = value
    }

    fun save() {
        if (currentValue == null) {return} // var has never been retrieved

        // Writes only when the value differs from the last loaded or saved one.
        if (savedValue == null || savedValue != currentValue) {
            vKeyValueA.setWithKey(key, currentValue!!)
        }

        savedValue = currentValue
    }
}
