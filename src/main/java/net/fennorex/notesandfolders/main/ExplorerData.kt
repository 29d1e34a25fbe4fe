/*
 * One explorer list entry: type picks folder, note or subheader; folders use the f_ fields, notes
 * use n_text, subheaders use otherText, and selected mirrors the saved selection.
 */
package net.fennorex.notesandfolders.main

class ExplorerData 
{
	var type : Int = -1

	var _id : String = ""

	var locatedAt : String = ""
	var f_name : String = ""
	var f_isLocation : String = ""
	var f_numbNotes : String = ""
	var f_numbCreatedFolders : String = ""

	var n_text : String = ""

	var otherText : String = ""

	var selected : Boolean = false


	companion object 
	{
		const val type_folder = 0;
		const val type_note = 1;
		const val type_subheader_folder = 2;
		const val type_subheader_note = 3;
	}



}
