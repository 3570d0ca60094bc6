/*
 * Shows one square floating button in an overlay window and forwards its taps to a listener that
 * can be replaced. floatView marks whether the window is attached and stops a second window from
 * being added. clickListener is read at tap time, so the listener can be set before or after the
 * view starts.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

/**
 * The small floating call view, shown in an overlay window above other apps.
 */
object FloatViewManager {
	const val ERROR_NO_OVERLAY_PERMISSION = -1

	/**
	 * Non-null only while the view is attached to the window manager.
	 */
	private var floatView: View? = null
	/**
	 * Null means taps are ignored.
	 */
	private var clickListener: (() -> Unit)? = null

	/**
	 * Answers 0 once the view shows; a second start keeps the one view. Without the overlay
	 * permission nothing shows and ERROR_NO_OVERLAY_PERMISSION is answered.
	 */
	fun startFloatView(context: Context, options: String, callback: (code: Int, message: String) -> Unit) {
		// Settings.canDrawOverlays is checked on every start, even when the view is already
		// showing.
		if (!Settings.canDrawOverlays(context)) {
			callback(ERROR_NO_OVERLAY_PERMISSION, "no permission to draw overlays")
			return
		}
		if (floatView == null) {
			// 72 dp converted to pixels; at a density of 2.0 this gives a 144 by 144 pixel square.
			val size = (72 * context.resources.displayMetrics.density).toInt()
			val view = TextView(context).apply {
				text = "Call"
				gravity = Gravity.CENTER
				setTextColor(Color.WHITE)
				setBackgroundColor(Color.rgb(0, 110, 255))
				// The listener is looked up when the tap happens, so a later addFloatViewListener
				// still takes effect.
				setOnClickListener { clickListener?.invoke() }
			}
			// FLAG_NOT_FOCUSABLE leaves key input with the windows below. The view sits in the top
			// end corner.
			val params = WindowManager.LayoutParams(
				size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			).apply { gravity = Gravity.TOP or Gravity.END }
			context.getSystemService(WindowManager::class.java)!!.addView(view, params)
			floatView = view
		}
		// A start that finds the view already showing also answers 0.
		callback(0, "")
	}

	fun stopFloatView(context: Context) {
		// With no view attached, this only clears the field.
		floatView?.let { context.getSystemService(WindowManager::class.java)!!.removeView(it) }
		floatView = null
	}

	fun addFloatViewListener(click: () -> Unit) {
		clickListener = click
	}

	fun removeFloatViewListener() {
		clickListener = null
	}
}
