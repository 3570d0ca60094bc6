// Stand-in for the FaceUnity renderer (a renderer and its licence, not rebuilt). Its licence check
// always refuses; drawing hands back the renderer's own output texture.
package com.faceunity.nama

import android.content.Context
import com.faceunity.core.callback.OperateCallback
import com.faceunity.core.enumeration.FUInputTextureEnum

class FURenderer private constructor() {
	private var inputTextureType = FUInputTextureEnum.FU_ADM_FLAG_COMMON_TEXTURE
	private var inputOrientation = 0
	private var listener: Any? = null
	private var outputTextureId = 0

	/** The licence check: no licence is accepted here. */
	fun setup(context: Context, authPack: ByteArray, callback: OperateCallback) {
		callback.onFail(LICENCE_REFUSED, "licence refused (${authPack.size}-byte auth package)")
	}

	fun setInputTextureType(type: FUInputTextureEnum) {
		inputTextureType = type
	}

	fun bindListener(listener: Any?) {
		this.listener = listener
	}

	fun release() {
		outputTextureId = 0
	}

	fun setInputOrientation(orientation: Int) {
		inputOrientation = orientation
	}

	/**
	 * The input texture and sizes are ignored and nothing is drawn, whereas FaceUnity returns the
	 * input rendered with its effects.
	 */
	fun onDrawFrameSingleInput(textureId: Int, width: Int, height: Int): Int {
		if (outputTextureId == 0) {
			outputTextureId = nextTextureId++
		}
		return outputTextureId
	}

	companion object {
		const val LICENCE_REFUSED = 10001
		private var nextTextureId = 0x1000
		private val instance = FURenderer()

		@JvmStatic
		fun getInstance(): FURenderer = instance
	}
}
