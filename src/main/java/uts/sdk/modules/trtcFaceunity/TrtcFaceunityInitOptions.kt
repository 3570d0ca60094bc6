/*
 * Carries a single optional string option, authBase64, as a UTS object.
 */
package uts.sdk.modules.trtcFaceunity

import io.dcloud.uts.UTSObject

open class TrtcFaceunityInitOptions (
	open var authBase64: String? = null
) : UTSObject()
