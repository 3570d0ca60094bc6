/*
 * JSON-object form of the init options, with the same optional authBase64 field.
 */
package uts.sdk.modules.trtcFaceunity

import io.dcloud.uts.UTSJSONObject

open class TrtcFaceunityInitOptionsJSONObject : UTSJSONObject() {
	open var authBase64: String? = null
}
