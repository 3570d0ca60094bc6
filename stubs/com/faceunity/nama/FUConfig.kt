// Stand-in for the FaceUnity integration module's settings (the module is not served).
package com.faceunity.nama

object FUConfig {
	@JvmField
	var DEVICE_LEVEL = 0
}
