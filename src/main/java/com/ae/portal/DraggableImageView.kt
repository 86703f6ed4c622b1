/*
 * Dragging adds the pointer's movement since the last event to the view's translation. It uses raw
 * screen coordinates, because the view's own movement would shift view-local coordinates. Every
 * touch is consumed, so the view keeps receiving the gesture.
 */
package com.ae.portal

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image the user drags around; begin is the raw position at ACTION_DOWN, last the latest one.
 */
class DraggableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    var beginX = 0f
    var beginY = 0f
    var lastX = 0f
    var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                beginX = event.rawX
                beginY = event.rawY
                lastX = beginX
                lastY = beginY
            }
            // Example: down at rawX 100, then a move to 130, adds 30 to translationX and sets
            // lastX to 130.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                translationX += event.rawX - lastX
                translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        // Consuming ACTION_DOWN is what makes the later move and up events arrive.
        return true
    }
}
