// Stand-in for the FaceUnity render kit (a renderer, not rebuilt): it holds the loaded face
// beauty model, which a data factory loads when it binds the renderer.
package com.faceunity.core.faceunity

class FURenderKit private constructor() {
	@Volatile
	var faceBeauty: FaceBeauty? = null

	/** The stand-in renderer keeps no cached resources. */
	fun clearCacheResource() {}

	companion object {
		private val instance = FURenderKit()

		@JvmStatic
		fun getInstance(): FURenderKit = instance
	}
}

class FaceBeauty {
	var blurType: Int = 2
	var enableBlurUseMask: Boolean = false
}
