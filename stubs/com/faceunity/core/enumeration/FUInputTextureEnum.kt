// Stand-in for the FaceUnity renderer's input texture types.
package com.faceunity.core.enumeration

enum class FUInputTextureEnum {
	FU_ADM_FLAG_COMMON_TEXTURE
}
