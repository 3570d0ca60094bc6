/*
 * Writes info messages to the Android log under one fixed tag.
 */
package uts.sdk.modules.atomicx.kotlin

import android.util.Log

object Logger {
	private const val TAG = "AtomicX"

	fun i(message: String) {
		Log.i(TAG, message)
	}
}
