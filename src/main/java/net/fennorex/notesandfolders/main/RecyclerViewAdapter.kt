/*
 * Feeds MainActivity's explorer list into the RecyclerView. Each entry's type becomes its view
 * type, which picks a folder, note or subheader custom view, and binding hands that view its data
 * object and a shared start timestamp before initNewBind. MainActivity builds a fresh adapter on
 * every render, sets mainActivity and startTime, and calls customInit before swapping the adapter
 * in.
 */
package net.fennorex.notesandfolders.main

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import java.util.Calendar

class RecyclerViewAdapter(private val myDataset : List<ExplorerData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
	class FolderViewHolder(val holdenObject : CustomViewFolder) : RecyclerView.ViewHolder(holdenObject)
	class NoteViewHolder(val holdenObject : CustomViewNote) : RecyclerView.ViewHolder(holdenObject)
	class SubheaderViewHolder(val holdenObject : CustomViewSubheader) : RecyclerView.ViewHolder(holdenObject)



	/**
	 * Holds every view holder that has been bound and not yet recycled; MainActivity walks it to
	 * select or unselect the on-screen items visually.
	 */
	var cachedViewHolders : MutableSet<RecyclerView.ViewHolder> = mutableSetOf()



	lateinit var mainActivity : MainActivity



	/**
	 * Picks the appear delay from upIsTrue: 15 when going up, 40 otherwise. It must run after
	 * mainActivity is set and before renderUI clears upIsTrue.
	 */
	fun customInit()
	{
		if (mainActivity.upIsTrue)
			appearPause = 15

		else
			appearPause = 40
	}



	var newAdapter = true

	/**
	 * Set on the first bind to the current time plus 30 ms, then shared by every view of this
	 * adapter, since newAdapter turns false after that bind.
	 */
	var startTimestamp : Long = -1

	var appearPause = 40


	var immediate : Boolean = false
	var startTime : Long = 0



	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder
	{
		if (viewType == ExplorerData.type_folder)
		{
			val f = CustomViewFolder(parent.context)
			f.recyclerViewAdapter = this
			return FolderViewHolder(f)
		}

		else if (viewType == ExplorerData.type_note)
		{
			val note = CustomViewNote(parent.context)
			note.recyclerViewAdapter = this
			return NoteViewHolder(note)
		}

		else if (viewType == ExplorerData.type_subheader_folder || viewType == ExplorerData.type_subheader_note)
		{
			val subheader = CustomViewSubheader(parent.context)
			subheader.recyclerViewAdapter = this
			return SubheaderViewHolder(subheader)
		}

		else
		{
			// Unknown view types, such as the -1 from getItemViewType, get a plain note view
			// without an adapter reference.
			val note = CustomViewNote(parent.context)
			return NoteViewHolder(note)
		}
	}



	override fun onBindViewHolder(holderNeeded : RecyclerView.ViewHolder, listPos : Int)
	{
		if (newAdapter)
		{
			newAdapter = false

			val c = Calendar.getInstance()
			startTimestamp = c.timeInMillis
			startTimestamp += 30
		}


		cachedViewHolders.add(holderNeeded)



		// Folder views also receive their f_isLocation; every kind of view gets its data object
		// and the shared timestamp before initNewBind.
		if (holderNeeded.itemViewType == ExplorerData.type_folder)
		{
			(holderNeeded.itemView as CustomViewFolder).f_isLocation = myDataset[listPos].f_isLocation

			(holderNeeded.itemView as CustomViewFolder).connectedDataObject = myDataset[listPos]

			(holderNeeded.itemView as CustomViewFolder).startTimestamp = startTimestamp
			(holderNeeded.itemView as CustomViewFolder).initNewBind()
		}



		else if (holderNeeded.itemViewType == ExplorerData.type_note)
		{
			(holderNeeded.itemView as CustomViewNote).connectedDataObject = myDataset[listPos]

			(holderNeeded.itemView as CustomViewNote).startTimestamp = startTimestamp
			(holderNeeded.itemView as CustomViewNote).initNewBind()
		}



		else if (holderNeeded.itemViewType == ExplorerData.type_subheader_folder || holderNeeded.itemViewType == ExplorerData.type_subheader_note)
		{
			(holderNeeded.itemView as CustomViewSubheader).connectedDataObject = myDataset[listPos]

			(holderNeeded.itemView as CustomViewSubheader).startTimestamp = startTimestamp
			(holderNeeded.itemView as CustomViewSubheader).initNewBind()
		}
	}



	override fun getItemCount() : Int
	{
		return myDataset.size
	}

	override fun getItemViewType(position : Int) : Int
	{
		// Maps the entry's type to the same view type constant; any other type yields -1.
		if (myDataset[position].type == ExplorerData.type_folder)
			return ExplorerData.type_folder

		else if (myDataset[position].type == ExplorerData.type_note)
			return ExplorerData.type_note

		else if (myDataset[position].type == ExplorerData.type_subheader_folder)
			return ExplorerData.type_subheader_folder

		else if (myDataset[position].type == ExplorerData.type_subheader_note)
			return ExplorerData.type_subheader_note

		else
			return -1
	}



	/**
	 * Recycled holders leave the cache, so later select or unselect passes skip them.
	 */
	override fun onViewRecycled(holder : RecyclerView.ViewHolder)
	{
		super.onViewRecycled(holder)
		cachedViewHolders.remove(holder)
	}



	companion object
	{
		const val TAG = "MTAG: RecyclerViewAdap.."
	}
}
