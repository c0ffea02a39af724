/*
 * Rotates each page around its bottom centre in proportion to its scroll position, while the pages
 * themselves slide normally.
 */
package com.pelberel.appsio.pagertransform

import android.view.View

class RotateDownTransformer : BaseTransformer() {

    companion object {
        /**
         * This value is shared by all instances, so changing it changes every rotation. With -15,
         * the formula gives 18.75 degrees at position 1 and -18.75 at -1.
         */
        var rotationAngle = -15f
    }

    override fun applyTransform(view: View, position: Float) {
        val w = view.width.toFloat()
        val h = view.height.toFloat()

        // Calculate rotation angle
        val rotation = rotationAngle * position * -1.25f


        // Set the pivot point
        view.pivotX = w * 0.5f
        view.pivotY = h

        // Apply rotation
        view.rotation = rotation

    }

    override fun isPageFixed(): Boolean {
        return true
    }
}
