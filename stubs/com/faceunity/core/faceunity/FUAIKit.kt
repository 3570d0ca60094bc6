// Stand-in for the FaceUnity renderer's face tracker (a renderer, not rebuilt): it reports the
// confidence score of the face it was last given.
package com.faceunity.core.faceunity

class FUAIKit private constructor() {
	@Volatile
	var faceConfidenceScore = 0f

	fun getFaceProcessorGetConfidenceScore(faceIndex: Int): Float = if (faceIndex == 0) faceConfidenceScore else 0f

	companion object {
		private val instance = FUAIKit()

		@JvmStatic
		fun getInstance(): FUAIKit = instance
	}
}
