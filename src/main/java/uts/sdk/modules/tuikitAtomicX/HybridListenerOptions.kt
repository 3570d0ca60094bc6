package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * store and name are required; params is any JSON value and may carry createStoreParams.
 */
open class HybridListenerOptions (
	open var type: String? = null,
	@JsonNotNull
	open var store: String,
	@JsonNotNull
	open var name: String,
	open var roomID: String? = null,
	open var listenerID: String? = null,
	open var params: Any? = null
) : UTSObject()
