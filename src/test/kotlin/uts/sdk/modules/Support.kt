/*
 * Test helpers shared by the test classes. Recorder is passed wherever a page callback is expected
 * and keeps each call's arguments and thread. idle() runs the work posted to the main looper, so
 * posted callbacks have run before assertions.
 */
package uts.sdk.modules

import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.robolectric.Shadows.shadowOf

/** A page's callback that keeps the arguments of each call. */
class Recorder : UTSCallback() {
	val calls = mutableListOf<List<Any?>>()
	/**
	 * Lets a test check which thread a callback ran on, as initSdk's check does.
	 */
	val threads = mutableListOf<Thread>()

	override fun invoke(vararg args: Any?): Any? {
		calls.add(args.toList())
		threads.add(Thread.currentThread())
		return null
	}
}

/** Runs what is posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
