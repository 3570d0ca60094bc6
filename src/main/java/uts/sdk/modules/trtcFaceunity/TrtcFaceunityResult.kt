/*
 * Result object with a required numeric code and an optional JSON data payload.
 */
package uts.sdk.modules.trtcFaceunity

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class TrtcFaceunityResult (
	@JsonNotNull
	open var code: Number,
	open var data: UTSJSONObject? = null
) : UTSObject()
