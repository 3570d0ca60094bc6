// Stand-in for the maker's RTC cloud definitions: a video frame held as a texture.
package com.tencent.trtc

class TRTCCloudDef {
	class TRTCTexture {
		var textureId: Int = 0
	}

	class TRTCVideoFrame {
		var texture = TRTCTexture()
		var width: Int = 0
		var height: Int = 0
		var rotation: Int = 0
	}
}
