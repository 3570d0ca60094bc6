/*
 * Starts and stops one repeating ring vibration through the system Vibrator. It is created once
 * per process from the application context by double-checked locking.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * The ringing vibration: one per process, repeating until stopped.
 */
class VibratorFeature private constructor(context: Context) {
	/**
	 * Null when the device has no vibrator service, and then both methods do nothing.
	 */
	private val vibrator = context.getSystemService(Vibrator::class.java)

	fun startVibrating() {
		// With repeat index 0 the waveform loops from its start: no wait, 1000 ms on, 1000 ms off,
		// then again, until cancel.
		vibrator?.vibrate(VibrationEffect.createWaveform(RING_PATTERN, 0))
	}

	fun stopVibrating() {
		vibrator?.cancel()
	}

	companion object {
		// Off and on times in milliseconds; the pattern repeats from its start.
		private val RING_PATTERN = longArrayOf(0, 1000, 1000)

		@Volatile
		private var instance: VibratorFeature? = null

		fun getInstance(context: Context): VibratorFeature = instance ?: synchronized(this) {
			instance ?: VibratorFeature(context.applicationContext).also { instance = it }
		}
	}
}
