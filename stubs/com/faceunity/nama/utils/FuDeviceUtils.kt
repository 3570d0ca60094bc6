// Stand-in for the FaceUnity integration module's device grading: 2 (high) from 8 cores, 1 (mid)
// from 4, else 0.
package com.faceunity.nama.utils

object FuDeviceUtils {
	fun judgeDeviceLevel(useCache: Boolean): Int {
		val cores = Runtime.getRuntime().availableProcessors()
		return if (cores >= 8) 2 else if (cores >= 4) 1 else 0
	}
}
