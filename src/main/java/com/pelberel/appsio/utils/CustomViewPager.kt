/*
 * ViewPager whose swiping can be switched off. While paging is disabled, both touch handlers
 * return false, so the pager neither intercepts touches meant for its children nor scrolls.
 */
package com.pelberel.appsio.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context :Context, attrs: AttributeSet): ViewPager(context, attrs) {

    /**
     * Starts as true, so the pager acts like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private  var pagingEnabled : Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.pagingEnabled = enabled
    }
}
