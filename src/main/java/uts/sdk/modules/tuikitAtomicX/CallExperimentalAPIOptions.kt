package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * jsonData is the request; onResponse receives the engine's reply.
 */
open class CallExperimentalAPIOptions (
	@JsonNotNull
	open var jsonData: String,
	open var onResponse: ((jsonData: String) -> Unit)? = null
) : UTSObject()
