// Stand-in for the maker's AtomicX core event bus: the engine layer publishes its events here and
// each subscriber gets every event.
package io.trtc.tuikit.atomicxcore.impl.common

object EventDispatcher {
	private val listeners = java.util.concurrent.CopyOnWriteArrayList<(String, Map<String, Any?>) -> Unit>()

	fun addListener(listener: (eventName: String, data: Map<String, Any?>) -> Unit) {
		listeners.add(listener)
	}

	@JvmStatic
	fun dispatchEvent(eventName: String, data: Map<String, Any?>) {
		listeners.forEach { it(eventName, data) }
	}
}
