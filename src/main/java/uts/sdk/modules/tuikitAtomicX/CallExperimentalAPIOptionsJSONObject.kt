/*
 * Holds a page's experimental API request text and its reply function as settable properties.
 * Until they are set, jsonData is empty text and onResponse is null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON object form of the experimental API options, with the page's onResponse function.
 */
open class CallExperimentalAPIOptionsJSONObject : UTSJSONObject() {
	open var jsonData: String = ""
	open var onResponse: UTSCallback? = null
}
