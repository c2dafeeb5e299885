/*
 * Hosts a native-rendered surface as an Android view and reports surface, layout and touch events
 * to native code in dp. Surface events come either from the view's own listener or from a virtual
 * SurfaceTexture handed in through setVirtualSurfaceTexture, and both paths go through the same
 * guarded notifiers. The OnUiThread helpers convert dp back to pixels and block the caller until
 * the main thread has applied the change. Once stopCallbacks sets the released flag, no
 * notification reaches native code.
 */
package com.mibevo.LmiUi

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.MotionEvent
import android.view.TextureView
import android.view.ViewGroup
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/* TextureView that forwards surface, layout and touch events to native code, in dp. */
class LmiWindow(context: Context, private val nativePtr: Long) : TextureView(context) {
    /**
     * When non-null, it takes precedence over the view's own texture in getSurfaceTexture; setting
     * it back to null falls back to the view's texture.
     */
    private var virtualSurfaceTexture: SurfaceTexture? = null

    /**
     * Checked by every guarded notifier; only stopCallbacks sets it and nothing here resets it, so
     * a released window stays silent.
     */
    private var released = false

    /**
     * Gives each created virtual texture a distinct name: 1 for the first, then 2, 3 and so on.
     */
    private val virtualSurfaceTextureIdCounter = AtomicInteger()

    init {
        id = generateViewId()

        visibility = GONE

        surfaceTextureListener = SurfaceTextureListener()

        Log.d(TAG, "Constructed in Java")
    }

    /**
     * The guarded notifiers are the only route to the external calls, so checking released here
     * covers listener, layout, touch and virtual-texture events alike.
     */
    private fun notifySurfaceTextureAvailableGuarded(width: Int, height: Int) {
        if (!released) {
            Log.d(TAG, "notifySurfaceTextureAvailable: size = ${width}x${height}")
            notifySurfaceTextureAvailable(width, height)
        }
    }

    private fun notifySurfaceTextureDestroyedGuarded() {
        if (!released) {
            Log.d(TAG, "notifySurfaceTextureDestroyed")
            notifySurfaceTextureDestroyed()
        }
    }

    private fun notifySurfaceTextureSizeChangedGuarded(width: Int, height: Int) {
        if (!released) {
            Log.d(TAG, "notifySurfaceTextureSizeChanged: size = ${width}x${height}")
            notifySurfaceTextureSizeChanged(width, height)
        }
    }

    private fun notifyLayoutChangedGuarded(width: Int, height: Int, left: Int, top: Int) {
        if (!released) {
            Log.d(TAG, "notifyLayoutChanged: position = ${left}x${top}, size = ${width}x${height}")
            notifyLayoutChanged(width, height, left, top)
        }
    }

    private fun notifyTouchEventGuarded(id: Int, type: Int, x: Int, y: Int) {
        if (!released) {
            notifyTouchEvent(id, type, x, y)
        }
    }

    private external fun notifySurfaceTextureAvailable(width: Int, height: Int)

    private external fun notifySurfaceTextureSizeChanged(width: Int, height: Int)

    private external fun notifySurfaceTextureDestroyed()

    private external fun notifyLayoutChanged(width: Int, height: Int, left: Int, top: Int)

    private external fun notifyTouchEvent(id: Int, type: Int, x: Int, y: Int)

    /**
     * Prefers the virtual texture so that anything reading the surface texture gets the one native
     * code was notified about.
     */
    override fun getSurfaceTexture(): SurfaceTexture? {
        return virtualSurfaceTexture ?: super.getSurfaceTexture()
    }

    /**
     * Positions are relative to the parent and rounded to dp; at density 2.0, left 100 and right
     * 701 give x 50, and a width of 601 / 2 = 300.5, which rounds to 301.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val xDP = px2dp(left)
        val yDP = px2dp(top)
        val widthDP = px2dp(right - left)
        val heightDP = px2dp(bottom - top)

        Log.d(TAG, "Layout changed: position = ${xDP},${yDP}, size = ${widthDP}x$heightDP")

        notifyLayoutChangedGuarded(widthDP, heightDP, xDP, yDP)
    }

    /**
     * Handling dispatch rather than onTouchEvent, and always returning true, makes this view claim
     * every gesture, including the actions the else branch ignores.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // For DOWN and POINTER_DOWN only the pointer at actionIndex is new; pointers
                // already down are reported by later MOVE events, tracked by their stable ids.
                val pointerIndex = event.actionIndex

                val id = event.getPointerId(pointerIndex)
                val xDP = px2dp(event.getX(pointerIndex))
                val yDP = px2dp(event.getY(pointerIndex))

                notifyTouchEventGuarded(id, LMI_TOUCH_STATE_START, xDP, yDP)
            }

            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
                // One MOVE event carries every active pointer, so each pointer gets its own move
                // notification. A cancelled gesture ends every pointer still down.
                val state = if (event.actionMasked == MotionEvent.ACTION_MOVE) LMI_TOUCH_STATE_MOVE else LMI_TOUCH_STATE_STOP
                for (pointerIndex in 0 until event.pointerCount) {
                    val id = event.getPointerId(pointerIndex)
                    val xDP = px2dp(event.getX(pointerIndex))
                    val yDP = px2dp(event.getY(pointerIndex))

                    notifyTouchEventGuarded(id, state, xDP, yDP)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex

                val id = event.getPointerId(pointerIndex)
                val xDP = px2dp(event.getX(pointerIndex))
                val yDP = px2dp(event.getY(pointerIndex))

                notifyTouchEventGuarded(id, LMI_TOUCH_STATE_STOP, xDP, yDP)
            }

            else -> { }
        }

        return true
    }

    /**
     * The field is set on the calling thread, but the notifications run on the main thread, inline
     * if already there and posted otherwise, so they may arrive after this returns.
     */
    fun setVirtualSurfaceTexture(texture: SurfaceTexture?, widthPX: Int, heightPX: Int) {
        Log.d(TAG, "setVirtualSurfaceTexture: width = ${widthPX}, height = ${heightPX}, texture = $texture")

        virtualSurfaceTexture = texture

        if (texture == null) {
            runOnMainThread {
                this.notifySurfaceTextureDestroyedGuarded()
            }
        } else {
            runOnMainThread {
                // Both notifications carry the same dp size, with available first, as the view's
                // own listener would deliver them.
                this.notifySurfaceTextureAvailableGuarded(px2dp(widthPX), px2dp(heightPX))
                this.notifySurfaceTextureSizeChangedGuarded(px2dp(widthPX), px2dp(heightPX))
            }
        }
    }

    fun setVirtualSurfaceTexture(widthPX: Int, heightPX: Int) {
        // Creates a fresh SurfaceTexture on each call; the previous one is replaced in the field
        // without being released here.
        setVirtualSurfaceTexture(SurfaceTexture(virtualSurfaceTextureIdCounter.incrementAndGet()), widthPX, heightPX)
    }

    private fun dp2px(valueDP: Int): Int {
        return dp2px(valueDP.toFloat())
    }

    private fun dp2px(valueDP: Float): Int {
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5, which rounds to 23.
        return (valueDP * getPixelDensity()).roundToInt()
    }

    private fun px2dp(valuePX: Int): Int {
        return px2dp(valuePX.toFloat())
    }

    private fun px2dp(valuePX: Float): Int {
        return (valuePX / getPixelDensity()).roundToInt()
    }

    /**
     * Margins set the position only when the parent's params are margin-based; width and height
     * apply to any params.
     */
    private fun updateLayoutParams(xDP: Int, yDP: Int, widthDP: Int, heightDP: Int) {
        val layoutParams: ViewGroup.LayoutParams? = layoutParams

        if (layoutParams != null) {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.leftMargin = dp2px(xDP)
                layoutParams.topMargin = dp2px(yDP)
            }

            layoutParams.width = dp2px(widthDP)
            layoutParams.height = dp2px(heightDP)
        }

        setLayoutParams(layoutParams)
    }

    private fun getPixelDensity(): Float {
        // Density is floored at 0.75 so a smaller reported value cannot inflate dp values; at 0.5,
        // 300 px would give 600 dp instead of 400.
        return resources.displayMetrics.density.coerceAtLeast(0.75f)
    }

    private fun setContentViewOnUiThread(context: Context?, widthDP: Int, heightDP: Int, xDP: Int, yDP: Int) {
        // Replacing the content view needs an Activity; for any other context the call does
        // nothing and does not block.
        if (context !is Activity) {
            return
        }

        runOnMainThreadBlocking {
            // Attaching first gives the view layout params from its new parent, which
            // updateLayoutParams then resizes and positions.
            context.setContentView(this@LmiWindow)

            updateLayoutParams(xDP, yDP, widthDP, heightDP)
        }
    }

    private fun addViewOnUiThread(parent: ViewGroup, widthDP: Int, heightDP: Int, xDP: Int, yDP: Int) {
        runOnMainThreadBlocking {
            parent.addView(this@LmiWindow)
            updateLayoutParams(xDP, yDP, widthDP, heightDP)
        }
    }

    private fun setVisibilityOnUiThread(visibility: Int) {
        runOnMainThreadBlocking {
            this@LmiWindow.visibility = visibility
        }
    }

    private fun setPositionOnUiThread(widthDP: Int, heightDP: Int, xDP: Int, yDP: Int) {
        runOnMainThreadBlocking {
            updateLayoutParams(xDP, yDP, widthDP, heightDP)
        }
    }

    private fun removeViewOnUiThread() {
        // Read before posting, so a window with no parent skips the main-thread wait entirely.
        val parent = parent as? ViewGroup

        if (parent != null) {
            runOnMainThreadBlocking {
                parent.removeView(this@LmiWindow)
            }
        }
    }

    /**
     * Detaching the listener stops the view's own surface callbacks, while the flag also silences
     * layout, touch and virtual-texture notifications already queued.
     */
    private fun stopCallbacks() {
        Log.d(TAG, "stopCallbacks")

        released = true

        surfaceTextureListener = null
    }

    private inner class SurfaceTextureListener : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            notifySurfaceTextureAvailableGuarded(px2dp(width), px2dp(height))
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            notifySurfaceTextureSizeChangedGuarded(px2dp(width), px2dp(height))
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            notifySurfaceTextureDestroyedGuarded()

            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) { }
    }

    companion object {
        private const val TAG = "LmiWindow"
        /**
         * Each pointer goes through START, any number of MOVE, then STOP, whether it was lifted or
         * the gesture was cancelled.
         */
        private const val LMI_TOUCH_STATE_START = 0
        private const val LMI_TOUCH_STATE_MOVE = 1
        private const val LMI_TOUCH_STATE_STOP = 2
    }
}
