/*
 * Gathers the app's persisted settings into typed properties, each backed by a GlobalVarObject
 * wrapper keyed by a numeric string in the default SharedPreferences. The first read of a property
 * loads and caches its value, storing the default if the key is missing. Setting a property only
 * changes the cached copy. Further changes reach storage only through save(), which writes each
 * wrapper whose current value differs from what was last loaded or saved.
 */
package net.fennorex.notesandfolders.utils

import android.app.Activity

class GlobalVarsHandler(context: Activity) {

    /**
     * This accessor is separate from the ones the wrappers create, but all of them use the same
     * default SharedPreferences, so any key used through it must not clash with the numeric keys
     * below.
     */
    var vKeyValueA:myKeyValueAccess = myKeyValueAccess(context)

    //GlobalVarObject-signature= Key,defaultValue,activity
    private val numbCreatedFoldersRoot_HELPER = GlobalVarObject_Int("0", -1,  context) // numberOfCreatedFolders

    /**
     * These keys must stay unique and unchanged across releases, or values saved earlier would no
     * longer be found.
     */
    private val expl_current_folder_HELPER =  GlobalVarObject_String("1", "", context)
    private val expl_selection_folder_HELPER =  GlobalVarObject_String("2", "", context)
    private val expl_selection_ids_HELPER =  GlobalVarObject_String("3","", context)
    private val expl_current_locationName_HELPER =  GlobalVarObject_String("11","", context)

    /**
     * These are the values for expl_selection_mode. They are instance vals, so callers need a
     * handler instance to compare against them.
     */
    val EXPL_SELECTION_MODE_NORMAL=0
    val EXPL_SELECTION_MODE_CUT=1
    val EXPL_SELECTION_MODE_SELECTION_ONGOING=2
    private val expl_selection_mode_HELPER =  GlobalVarObject_Int("12",EXPL_SELECTION_MODE_NORMAL, context)

    /**
     * An unset theme or app version reads as -1, because the wrapper returns and stores the
     * default for a missing key.
     */
    private val main_theme_HELPER =  GlobalVarObject_Int("14",-1, context)
    private val main_tutorial_HELPER =  GlobalVarObject_String("28","0.0.0.0.0.0.0", context)
    private val main_appVersionNumber_HELPER =  GlobalVarObject_Int("29",-1, context)
    val ADS_CACHED_STATE_NORMAL=0
    val ADS_CACHED_STATE_REMOVED=1
    private val ads_cachedState_HELPER =  GlobalVarObject_Int("30",ADS_CACHED_STATE_NORMAL, context)

    /**
     * Each property only forwards to its wrapper, so a set with no later save() is lost when this
     * handler is discarded.
     */
    var expl_current_folder:String
        get() {
            return expl_current_folder_HELPER.get()
        }
        set(value) {
            expl_current_folder_HELPER.set(value)
        }

    var expl_selection_folder:String
        get() {
            return expl_selection_folder_HELPER.get()
        }
        set(value) {
            expl_selection_folder_HELPER.set(value)
        }

    var expl_selection_ids:String
        get() {
            return expl_selection_ids_HELPER.get()
        }
        set(value) {
            expl_selection_ids_HELPER.set(value)
        }

    var expl_current_locationName:String
        get() {
            return expl_current_locationName_HELPER.get()
        }
        set(value) {
            expl_current_locationName_HELPER.set(value)
        }

    var main_theme:Int
        get() {
            return main_theme_HELPER.get()
        }
        set(value) {
            main_theme_HELPER.set(value)
        }

    var numbCreatedFoldersRoot:Int
        get() {
            return numbCreatedFoldersRoot_HELPER.get()
        }
        set(value) {
            numbCreatedFoldersRoot_HELPER.set(value)
        }

    var expl_selection_mode:Int
        get() {
            return expl_selection_mode_HELPER.get()
        }
        set(value) {
            expl_selection_mode_HELPER.set(value)
        }

    var main_tutorial:String
        get() {
            return main_tutorial_HELPER.get()
        }
        set(value) {
            main_tutorial_HELPER.set(value)
        }

    var main_appVersionNumber:Int
        get() {
            return main_appVersionNumber_HELPER.get()
        }
        set(value) {
            main_appVersionNumber_HELPER.set(value)
        }

    var ads_cachedState:Int
        get() {
            return ads_cachedState_HELPER.get()
        }
        set(value) {
            ads_cachedState_HELPER.set(value)
        }

    /**
     * The order of these calls does not matter, since each wrapper commits only its own key, and
     * wrappers that were never read return without writing.
     */
    fun save() {
        expl_current_folder_HELPER.save()
        expl_selection_folder_HELPER.save()
        expl_selection_ids_HELPER.save()
        expl_current_locationName_HELPER.save()
        main_theme_HELPER.save()
        numbCreatedFoldersRoot_HELPER.save()
        expl_selection_mode_HELPER.save()
        main_tutorial_HELPER.save()
        main_appVersionNumber_HELPER.save()
        ads_cachedState_HELPER.save()
    }
}
