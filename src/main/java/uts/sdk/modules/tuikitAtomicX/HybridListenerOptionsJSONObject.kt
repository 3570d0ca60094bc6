/*
 * Carries the listener fields of HybridListenerOptions as settable properties. store and name
 * start as empty strings instead of being required arguments.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * JSON object form of the listener options, with the same fields.
 */
open class HybridListenerOptionsJSONObject : UTSJSONObject() {
	open var type: String? = null
	open var store: String = ""
	open var name: String = ""
	open var roomID: String? = null
	open var listenerID: String? = null
	open var params: Any? = null
}
