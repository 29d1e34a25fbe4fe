/*
 * Sets per-item spacing for the explorer's staggered grid by view type. Folders get an 8dp left
 * and top inset. Note cards get column-dependent side margins. Subheaders are indented. The last
 * adapter item, if it is a folder or a note, gets extra bottom space. RecyclerView asks for these
 * offsets for each child during layout, and nothing is drawn here.
 */
package net.fennorex.notesandfolders.main

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

import net.fennorex.notesandfolders.utils.DisplayHelper

/**
 * Divider for recyclerview's item
 */
class DividerItemDecoration() : RecyclerView.ItemDecoration() {

    private var mDivider: Drawable? = null


    constructor(divider: Drawable) : this() {
        mDivider = divider
    }

    /**
     * Assumes a StaggeredGridLayoutManager. The layout params cast below throws for any other
     * layout manager.
     */
    override fun getItemOffsets(outRect: Rect, v: View, parent: RecyclerView, state: RecyclerView.State) {
        // super sets outRect to zero. The folder and note branches then set all four sides, and
        // any type not listed keeps the zeros.
        super.getItemOffsets(outRect, v, parent, state)

        // This 144dp bottom space goes only to the last adapter item, and only when that item is
        // of type 0 or 1.
        val spacingBigItem = DisplayHelper.dpToPx(144, parent.context)

        // Column of the item in the staggered grid
        val spanIndex = (v.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        // The view type of the child's holder, not its adapter position, picks the branch.
        val holder:RecyclerView.ViewHolder= parent.getChildViewHolder(v)
        when(holder.itemViewType) {

            // Folders get an 8dp left inset and none on the right, whatever their span index.
            ExplorerData.type_folder -> {
                outRect.top = DisplayHelper.dpToPx(8, parent.context)
                outRect.left = DisplayHelper.dpToPx(8, parent.context)
                outRect.right = DisplayHelper.dpToPx(0, parent.context)
                // Only the child bound to the last adapter position gets the 144dp, so earlier
                // items keep a bottom of 0.
                if(parent.getChildAdapterPosition(v) == parent.adapter.itemCount - 1) {
                    outRect.bottom = spacingBigItem
                } else {
                    outRect.bottom = DisplayHelper.dpToPx(0, parent.context)
                }
            }
            ExplorerData.type_note -> {
                // Span 0 gets 8dp left and 4dp right, and other spans get the reverse. In two
                // columns that gives 8dp at both outer edges and 4 + 4 = 8dp between them.
                if (spanIndex == 0) {
                    outRect.left = DisplayHelper.dpToPx(8, parent.context)
                    outRect.right = DisplayHelper.dpToPx(4, parent.context)
                } else {
                    outRect.left = DisplayHelper.dpToPx(4, parent.context)
                    outRect.right = DisplayHelper.dpToPx(8, parent.context)
                }
                outRect.top = DisplayHelper.dpToPx(8, parent.context)
                if(parent.getChildAdapterPosition(v) == parent.adapter.itemCount - 1) {
                    outRect.bottom = spacingBigItem
                } else {
                    outRect.bottom = DisplayHelper.dpToPx(0, parent.context)
                }
            }
            // Types 2 and 3 are inset 16dp on the left and never get the extra last-item space.
            ExplorerData.type_subheader_folder, ExplorerData.type_subheader_note -> {
                // The top and right insets match the note cards, and the bottom is always 0.
                outRect.top = DisplayHelper.dpToPx(8, parent.context)
                outRect.left = DisplayHelper.dpToPx(16, parent.context)
                outRect.right = DisplayHelper.dpToPx(8, parent.context)
                outRect.bottom = DisplayHelper.dpToPx(0, parent.context)
            }
            else -> {}
        }
    }
}
