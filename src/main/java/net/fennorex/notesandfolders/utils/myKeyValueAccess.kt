/*
 * Reads and writes single string or int entries in the app's default SharedPreferences, fetching
 * the preferences afresh on every call. The getters can write the fallback back when no usable
 * value is found, and both setters persist synchronously with commit.
 */
package net.fennorex.notesandfolders.utils

import android.app.Activity
import android.preference.PreferenceManager

/**
 * Holds the activity only to reach the default SharedPreferences.
 */
class myKeyValueAccess(var context: Activity) {

    fun getWithKey(theKey:String, theValueIfNull:String = "", saveIfNull:Boolean = true):String {
        val vPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key yields the fallback, which is also stored when saveIfNull is true, so the
        // next read finds it.
        val vData = vPrefs.getString(theKey, null) ?: return if (saveIfNull) {
            setWithKey(theKey,theValueIfNull)
            theValueIfNull
        } else theValueIfNull
        return vData
    }

    fun getIntWithKey(theKey:String, theValueIfNull:Int = 0, saveIfNull:Boolean = true):Int {
        val vPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val vData = vPrefs.getInt(theKey, theValueIfNull)
        // A missing key cannot be told apart from a stored value equal to the fallback, so both
        // cases take this branch and rewrite the fallback when saveIfNull is true; for example, a
        // stored 0 read with fallback 0 is written again.
        if (vData == theValueIfNull) {
            return if (saveIfNull) {
                setIntWithKey(theKey,theValueIfNull)
                theValueIfNull
            } else theValueIfNull
        }
        return vData
    }

    fun setWithKey(theKey:String, pNewData:String) {
        val vPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // all changed data is only saved when committed
        vPrefs.edit().putString(theKey, pNewData).commit()
    }

    fun setIntWithKey(theKey:String, theData:Int) {
        val vPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // all changed data is only saved when committed
        vPrefs.edit().putInt(theKey, theData).commit()
    }

}
