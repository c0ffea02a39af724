/*
 * Base for ViewPager page animations. Every transformPage call first puts the page back to a
 * neutral state, then lets a subclass apply its effect and an optional extra step, so effects
 * never build on values left from the previous frame.
 */
package com.pelberel.appsio.pagertransform

import android.view.View
import androidx.viewpager.widget.ViewPager

abstract class BaseTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        resetViewState(view, position)
        applyTransform(view, position)
        applyExtraTransform(view, position)
    }

    protected abstract fun applyTransform(view: View, position: Float)

    protected open fun applyExtraTransform(view: View, position: Float) {
        // Default implementation does nothing
    }

   fun resetViewState(view: View, position: Float) {
        val pageWidth = view.width.toFloat()
        view.rotationX = 0f
        view.rotationY = 0f
        view.rotation = 0f
        view.scaleX = 1f
        view.scaleY = 1f
        view.pivotX = 0f
        view.pivotY = 0f
        view.translationY = 0f
        // Position 0 is the centred page. With width 1000 and position 0.5, translationX is -500,
        // which cancels the scroll so the page stays put unless isPageFixed returns true.
        view.translationX = if (isPageFixed()) 0f else -pageWidth * position
        if (isFadeEnabled()) {
            view.alpha = if (position <= -1f || position >= 1f) 0f else 1f
        } else {
            view.alpha = 1f
        }
    }

    protected open fun isPageFixed(): Boolean {
        return false
    }

    protected fun isFadeEnabled(): Boolean {
        return true
    }
}
