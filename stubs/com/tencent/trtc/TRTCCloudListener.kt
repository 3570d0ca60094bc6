// Stand-in for the maker's RTC cloud listener types.
package com.tencent.trtc

abstract class TRTCCloudListener {
	interface TRTCVideoFrameListener {
		fun onGLContextCreated()

		fun onProcessVideoFrame(srcFrame: TRTCCloudDef.TRTCVideoFrame?, dstFrame: TRTCCloudDef.TRTCVideoFrame?): Int

		fun onGLContextDestory()
	}
}
