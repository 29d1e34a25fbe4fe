package net.fennorex.notesandfolders.utils

import android.app.Activity

/**
 * Groups every persisted setting. Setters change memory only, so save() must be called or the
 * changes are lost.
 */
class GlobalVarsHandler(context: Activity) {

    var vKeyValueA:myKeyValueAccess = myKeyValueAccess(context)

    //GlobalVarObject-signature= Key,defaultValue,activity
    private val numbCreatedFoldersRoot_HELPER = GlobalVarObject_Int("0", -1,  context) // numberOfCreatedFolders

    private val expl_current_folder_HELPER =  GlobalVarObject_String("1", "", context)
    private val expl_selection_folder_HELPER =  GlobalVarObject_String("2", "", context)
    private val expl_selection_ids_HELPER =  GlobalVarObject_String("3","", context)
    private val expl_current_locationName_HELPER =  GlobalVarObject_String("11","", context)

    /**
     * Allowed values for the selection mode setting; NORMAL is the default.
     */
    val EXPL_SELECTION_MODE_NORMAL=0
    val EXPL_SELECTION_MODE_CUT=1
    val EXPL_SELECTION_MODE_SELECTION_ONGOING=2
    private val expl_selection_mode_HELPER =  GlobalVarObject_Int("12",EXPL_SELECTION_MODE_NORMAL, context)

    private val main_theme_HELPER =  GlobalVarObject_Int("14",-1, context)
    /**
     * The default is seven dot-separated zeros.
     */
    private val main_tutorial_HELPER =  GlobalVarObject_String("28","0.0.0.0.0.0.0", context)
    private val main_appVersionNumber_HELPER =  GlobalVarObject_Int("29",-1, context)
    /**
     * Allowed values for the cached ads state; NORMAL is the default.
     */
    val ADS_CACHED_STATE_NORMAL=0
    val ADS_CACHED_STATE_REMOVED=1
    private val ads_cachedState_HELPER =  GlobalVarObject_Int("30",ADS_CACHED_STATE_NORMAL, context)

    fun getExpl_current_folder():String {
        return expl_current_folder_HELPER.get()
    }
    fun setExpl_current_folder(value: String) {
        expl_current_folder_HELPER.set(value)
    }

    fun getExpl_selection_folder():String {
        return expl_selection_folder_HELPER.get()
    }
    fun setExpl_selection_folder(value: String) {
        expl_selection_folder_HELPER.set(value)
    }

    fun getExpl_selection_ids():String {
        return expl_selection_ids_HELPER.get()
    }
    fun setExpl_selection_ids(value: String) {
        expl_selection_ids_HELPER.set(value)
    }

    fun getExpl_current_locationName():String {
        return expl_current_locationName_HELPER.get()
    }
    fun setExpl_current_locationName(value: String) {
        expl_current_locationName_HELPER.set(value)
    }

    fun getMain_theme():Int {
        return main_theme_HELPER.get()
    }
    fun setMain_theme(value: Int) {
        main_theme_HELPER.set(value)
    }

    fun getNumbCreatedFoldersRoot():Int {
        return numbCreatedFoldersRoot_HELPER.get()
    }
    fun setNumbCreatedFoldersRoot(value: Int) {
        numbCreatedFoldersRoot_HELPER.set(value)
    }

    fun getExpl_selection_mode():Int {
        return expl_selection_mode_HELPER.get()
    }
    fun setExpl_selection_mode(value: Int) {
        expl_selection_mode_HELPER.set(value)
    }

    fun getMain_tutorial():String {
        return main_tutorial_HELPER.get()
    }
    fun setMain_tutorial(value: String) {
        main_tutorial_HELPER.set(value)
    }

    fun getMain_appVersionNumber():Int {
        return main_appVersionNumber_HELPER.get()
    }
    fun setMain_appVersionNumber(value: Int) {
        main_appVersionNumber_HELPER.set(value)
    }

    fun getAds_cachedState():Int {
        return ads_cachedState_HELPER.get()
    }
    fun setAds_cachedState(value: Int) {
        ads_cachedState_HELPER.set(value)
    }

    /**
     * A new helper must be added here too, or its changes are never persisted. Helpers never read
     * with get() are skipped by their own save().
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
