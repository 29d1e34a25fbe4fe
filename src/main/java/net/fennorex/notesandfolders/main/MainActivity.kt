package net.fennorex.notesandfolders.main

import net.fennorex.notesandfolders.utils.GlobalVarsHandler

///////////////////////////////////// GlobalVarsHandler //////////////////////////////////////

	lateinit var vGlobalVars: GlobalVarsHandler
