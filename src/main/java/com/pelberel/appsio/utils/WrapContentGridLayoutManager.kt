/*
 * Grid layout manager that swallows an IndexOutOfBoundsException thrown during a layout pass, so
 * that pass is dropped instead of crashing the app.
 */
package com.pelberel.appsio.utils

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentGridLayoutManager : GridLayoutManager {

    constructor(context: Context, spanCount: Int) : super(context, spanCount) {
        setSpanCount(spanCount)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // ignored
        }

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        // Reads the span count from the XML attributes given when the manager is inflated from a
        // layout.
        setSpanCount(RecyclerView.LayoutManager.getProperties(context, attrs, defStyleAttr, defStyleRes).spanCount)
    }

}
