// Stand-in for the UTS host runtime's UTSAndroid (the host program that loads these plug-in
// modules is not served by any registry). The host sets appContext and uniActivity.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object UTSAndroid {
	@JvmField
	var appContext: Context? = null

	@JvmField
	var uniActivity: Activity? = null

	private val activityResultCallbacks = mutableListOf<(Int, Int, Intent?) -> Unit>()

	fun getAppContext(): Context? = appContext

	fun getUniActivity(): Activity? = uniActivity

	/**
	 * The name is ignored: every block runs on the main thread, whereas the host's "io" dispatcher
	 * runs off it.
	 */
	fun getDispatcher(name: String): Dispatcher = Dispatcher(Looper.getMainLooper())

	fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
		activityResultCallbacks.add(callback)
	}

	/** The host's entry point: an activity result of the app reaches every registered hook. */
	fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		activityResultCallbacks.toList().forEach { it(requestCode, resultCode, data) }
	}

	class Dispatcher(looper: Looper) {
		private val handler = Handler(looper)

		fun async(block: () -> Unit) {
			handler.post(block)
		}
	}
}
