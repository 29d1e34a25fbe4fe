/*
 * Sets up a staggered grid layout manager that always uses two vertical columns: both constructors
 * pass their arguments to the superclass, then override span count and orientation, so the values
 * given are replaced.
 */
package net.fennorex.notesandfolders.main

import android.content.Context
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet

class TestStaggeredLayoutManagerAdaption : StaggeredGridLayoutManager {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        super.setSpanCount(2);
        super.setOrientation(StaggeredGridLayoutManager.VERTICAL);
    }

    constructor(spanCount: Int, orientation: Int) : super(spanCount, orientation) {
        super.setSpanCount(2);
        super.setOrientation(StaggeredGridLayoutManager.VERTICAL);
    }

}
